package tv.weltavia.app.feature.auth

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.zxing.PlanarYUVLuminanceSource
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.min

/**
 * [ImageAnalysis.Analyzer] камеры: вытаскивает кадр как [PlanarYUVLuminanceSource]
 * (Y-плоскость YUV_420_888) и отдаёт в [QrDecoder].
 * Колбэк [onResult] вызывается один раз на первый найденный QR.
 */
class QrFrameAnalyzer(private val onResult: (String) -> Unit) : ImageAnalysis.Analyzer {

    /**
     * This makes onResult fire once, until reset() clears it.
     */
    private val done = AtomicBoolean(false)
    /**
     * The array is reused across frames and reallocated only when the frame size changes.
     */
    private var buffer = ByteArray(0)

    /** Сбрасывает "уже нашли" — сканирование продолжается. */
    fun reset() {
        done.set(false)
    }

    override fun analyze(image: ImageProxy) {
        // use closes the proxy on every path, including early returns. CameraX delivers no new
        // frame until it is closed.
        image.use { imageProxy ->
            if (done.get()) return
            val plane = imageProxy.planes.firstOrNull() ?: return // Y-плоскость
            val w = imageProxy.width
            val h = imageProxy.height
            val rowStride = plane.rowStride
            val yBuffer = plane.buffer

            if (buffer.size != w * h) buffer = ByteArray(w * h)
            // Rows are packed without padding, so one bulk copy is bounded by the bytes remaining.
            if (rowStride == w) {
                yBuffer.rewind()
                yBuffer.get(buffer, 0, min(buffer.size, yBuffer.remaining()))
            } else {
                // У строки плоскости есть паддинг (rowStride > width) — читаем строками.
                for (row in 0 until h) {
                    // Each row starts at row * rowStride. Only its first w bytes are copied,
                    // skipping padding.
                    yBuffer.position(row * rowStride)
                    yBuffer.get(buffer, row * w, min(w, yBuffer.remaining()))
                }
            }

            val source = PlanarYUVLuminanceSource(
                buffer, w, h, 0, 0, w, h, false,
            )
            val text = QrDecoder.decodeLuminance(source)
            // compareAndSet lets only the first decoded frame report. Blank text is ignored.
            if (!text.isNullOrBlank() && done.compareAndSet(false, true)) {
                onResult(text)
            }
        }
    }
}
