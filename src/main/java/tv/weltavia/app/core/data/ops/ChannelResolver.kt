package tv.weltavia.app.core.data.ops

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject

/**
 * Resolves the install channel for this build, on a best-effort chain:
 *  1. the Vasdolly/Walle channel value read out of the APK itself ([ApkChannelReader]);
 *  2. the `channel.txt` in the APK's assets.
 */
class ChannelResolver @Inject constructor(@ApplicationContext private val context: Context) {

    /** The normalized channel code for this build, or null if the APK carries none. */
    fun resolve(): String? {
        // The APK value is normalized first; if nothing usable remains, the asset is tried. A
        // missing asset makes open throw, which yields null.
        val apk = runCatching { ApkChannelReader.read(File(context.applicationInfo.sourceDir)) }.getOrNull()
        return normalizeChannel(apk)
            ?: normalizeChannel(runCatching { context.assets.open(ASSET).bufferedReader().use { it.readText() } }.getOrNull())
    }

    companion object {
        const val ASSET = "channel.txt"
    }
}
