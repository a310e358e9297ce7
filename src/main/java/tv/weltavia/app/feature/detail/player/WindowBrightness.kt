/*
 * Reads the window's brightness override, or the system brightness scaled to 0..1 when no override
 * is set, and writes or clears that override on the activity window.
 */
package tv.weltavia.app.feature.detail.player

import android.app.Activity
import android.provider.Settings
import android.view.WindowManager

/**
 * 手势调亮度所改的当前窗口亮度（0..1）；[reset] 交还系统亮度。没有 Activity 时读数为 0.5，写入无效。
 */
class WindowBrightness(private val activity: Activity?) {
    /** 窗口未单独设定亮度时，读系统亮度（0..255 折算为 0..1）。 */
    fun get(): Float {
        val window = activity?.window ?: return 0.5f
        val own = window.attributes.screenBrightness
        if (own >= 0f) return own
        // Example: the fallback setting of 128 reads as 128 / 255, about 0.5.
        return Settings.System.getInt(activity.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 128) / 255f
    }

    fun set(value: Float) {
        val window = activity?.window ?: return
        window.attributes = window.attributes.apply { screenBrightness = value }
    }

    fun reset() = set(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE)
}
