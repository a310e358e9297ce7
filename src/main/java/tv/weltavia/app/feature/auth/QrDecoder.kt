package tv.weltavia.app.feature.auth

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.LuminanceSource
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.GlobalHistogramBinarizer
import com.google.zxing.common.HybridBinarizer

/**
 * Декодирует QR-код (отсканированный камерой кадр либо загруженное фото).
 *
 * Используем [MultiFormatReader], ограниченный форматом QR. Сначала пробуется
 * [HybridBinarizer]; только при `tryHarder` дополнительно пробуются
 * [GlobalHistogramBinarizer] и [HybridBinarizer] по инвертированному изображению,
 * а в подсказки добавляется TRY_HARDER.
 */
object QrDecoder {

    /**
     * Limiting formats to QR keeps the reader from trying every other barcode type on each frame.
     */
    private val hints: Map<DecodeHintType, Any> = mapOf(
        DecodeHintType.POSSIBLE_FORMATS to listOf(BarcodeFormat.QR_CODE),
        DecodeHintType.CHARACTER_SET to "UTF-8",
    )

    /**
     * The same hints plus TRY_HARDER. Only tryHarder calls use it, and decodeBitmap always passes
     * true.
     */
    private val hardHints: Map<DecodeHintType, Any> = hints + (DecodeHintType.TRY_HARDER to true)

    /** Декодирует QR из готового [LuminanceSource] (кадр камеры). Возвращает текст либо null. */
    fun decodeLuminance(source: LuminanceSource, tryHarder: Boolean = false): String? {
        // Each call gets its own reader, so camera and photo decoding share no reader state.
        val reader = MultiFormatReader()
        reader.setHints(if (tryHarder) hardHints else hints)
        // The cheap hybrid pass runs first, and the first successful decode wins. The inverted
        // pass catches light-on-dark codes.
        val bitmaps = buildList {
            add(BinaryBitmap(HybridBinarizer(source)))
            if (tryHarder) {
                add(BinaryBitmap(GlobalHistogramBinarizer(source)))
                add(BinaryBitmap(HybridBinarizer(source.invert())))
            }
        }
        for (bitmap in bitmaps) {
            try {
                // A bitmap with no readable code throws, and the loop moves to the next bitmap.
                // Resetting in finally clears reader state between attempts.
                return reader.decodeWithState(bitmap).text
            } catch (e: Exception) {
                // try the next binarizer
            } finally {
                reader.reset()
            }
        }
        return null
    }

    /** Декодирует QR с [bitmap] (загруженное фото). Возвращает текст либо null. */
    fun decodeBitmap(bitmap: Bitmap): String? {
        val width = bitmap.width
        val height = bitmap.height
        // This is one int per pixel: 1600x1200 gives 1,920,000 ints, about 7.7 MB.
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        return decodeLuminance(RGBLuminanceSource(width, height, pixels), tryHarder = true)
    }

    /**
     * Читает картинку по [uri] с уменьшением (≤ ~[maxSide] px по большей стороне,
     * чтобы не грузить гигантские фото в память) и декодирует QR. Любую ошибку
     * чтения/декодирования глотает — метод возвращает text либо null.
     */
    fun decodeImage(context: Context, uri: Uri, maxSide: Int = 1600): String? = runCatching {
        // This pass reads only the dimensions and allocates no pixel memory.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }

        var sampleSize = 1
        val largest = maxOf(bounds.outWidth, bounds.outHeight)
        // Halving continues while the side exceeds maxSide. For 4000 px: 4000, 2000, then 1000, so
        // sampleSize is 4. If the bounds were not read, largest is negative and sampleSize stays
        // 1.
        while (largest / sampleSize > maxSide) sampleSize *= 2

        val decodeOptions = BitmapFactory.Options().apply { inSampleSize = sampleSize }
        // The stream is reopened because the bounds pass consumed it. A null stream or an
        // undecodable image yields null.
        val bitmap = context.contentResolver.openInputStream(uri)
            ?.use { BitmapFactory.decodeStream(it, null, decodeOptions) } ?: return@runCatching null
        try {
            decodeBitmap(bitmap)
        } finally {
            // The pixel memory is freed right after decoding, even when decoding throws.
            bitmap.recycle()
        }
    }.getOrNull()
}
