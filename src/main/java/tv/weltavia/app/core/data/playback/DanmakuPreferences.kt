/*
 * Contract for the danmaku on/off setting: an observable boolean flow plus a suspending setter.
 */
package tv.weltavia.app.core.data.playback

import kotlinx.coroutines.flow.Flow

interface DanmakuPreferences {
    val enabled: Flow<Boolean>
    suspend fun setEnabled(enabled: Boolean)

    companion object {
        const val KEY = "player_danmaku_enabled"
    }
}
