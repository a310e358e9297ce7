/*
 * Renders a string as a black-and-white QR code bitmap using ZXing, with UTF-8 text, error
 * correction level M and a one-module margin.
 */
package tv.weltavia.app.feature.mine

import android.graphics.Bitmap
import android.graphics.Color as AndroidColor
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

/** 二维码位图生成（ZXing）：把字符串编成黑白 [Bitmap]。 */
object QrBitmap {
    fun encode(text: String, size: Int): Bitmap {
        val matrix = QRCodeWriter().encode(
            text, BarcodeFormat.QR_CODE, size, size,
            mapOf(EncodeHintType.CHARACTER_SET to "UTF-8", EncodeHintType.MARGIN to 1, EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.M),
        )
        val w = matrix.width; val h = matrix.height
        // Pixels are row-major, so index i maps to x = i % w and y = i / w; for example, with w =
        // 3, i = 7 is (1, 2).
        val pixels = IntArray(w * h) { i -> if (matrix.get(i % w, i / w)) AndroidColor.BLACK else AndroidColor.WHITE }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
    }
}
