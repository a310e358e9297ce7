package tv.weltavia.app.feature.detail

import android.app.Activity
import android.graphics.PixelFormat
import android.graphics.SurfaceTexture
import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowSurfaceView

/**
 * The device parts the player needs that Robolectric lacks: an H.264 decoder (codec shadows that pass each access unit
 * through as a "frame") and the surface a device creates behind each SurfaceView once it is on screen ([attachSurfaces]).
 */
object VideoHost {
    const val DECODER = "c2.stub.avc.decoder"

    fun install() {
        val format = MediaFormat().apply {
            setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC)
            setInteger(MediaFormat.KEY_WIDTH, 1920)
            setInteger(MediaFormat.KEY_HEIGHT, 1920)
        }
        val caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setIsEncoder(false)
            .setProfileLevels(arrayOf(CodecProfileLevel().apply { profile = CodecProfileLevel.AVCProfileBaseline; level = CodecProfileLevel.AVCLevel51 }))
            .setColorFormats(intArrayOf(CodecCapabilities.COLOR_FormatYUV420Flexible)).build()
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(DECODER).setIsEncoder(false).setCapabilities(caps).build())
        ShadowMediaCodec.addDecoder(DECODER, ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024) { input, output -> output.put(input) })
    }

    private val created = java.util.Collections.newSetFromMap(java.util.WeakHashMap<SurfaceHolder.Callback, Boolean>())

    /** Tells the listeners of every SurfaceView in [activity]'s window that its surface was created (once each). */
    fun attachSurfaces(activity: Activity) {
        fun walk(v: View) {
            if (v is SurfaceView) {
                val fake = Shadow.extract<ShadowSurfaceView>(v).fakeSurfaceHolder
                val holder = object : SurfaceHolder by fake {
                    override fun getSurface(): Surface = deviceSurface
                }
                fake.callbacks.filter { created.add(it) }.forEach {
                    it.surfaceCreated(holder)
                    it.surfaceChanged(holder, PixelFormat.RGBA_8888, v.width, v.height)
                }
            }
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
    }

    /** A texture-backed surface (the host counts it as released; a device's is valid while its view is attached). */
    private val deviceSurface: Surface by lazy { object : Surface(SurfaceTexture(1)) { override fun isValid() = true } }
}
