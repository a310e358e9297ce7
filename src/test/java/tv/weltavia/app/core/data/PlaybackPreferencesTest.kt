/*
 * Writes playback settings through the DataStore-backed repository inside a Robolectric
 * application, then waits on its preferences flow until the writes appear, including a speed
 * outside the accepted range that reads back as 1.
 */
package tv.weltavia.app.core.data

import android.app.Application
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import tv.weltavia.app.core.common.SiteConfig
import tv.weltavia.app.core.data.settings.DataStorePlaybackPreferencesRepository

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlaybackPreferencesTest {
    @Test
    fun settingsAreSavedAndReadBackWithOutOfRangeSpeedFallingBack() = runBlocking {
        val site = SiteConfig("t", "k", listOf("http://127.0.0.1"), "a", "test", "1", 1)
        val repo = DataStorePlaybackPreferencesRepository(
            RuntimeEnvironment.getApplication(), site, CoroutineScope(SupervisorJob() + Dispatchers.IO),
        )
        repo.setSkipIntroOutro(false)
        repo.setDefaultSpeed(1.5f)
        // The setters write on the IO scope, so the test waits for a value that matches both
        // writes instead of reading value at once. The timeout turns a lost write into a failure
        // rather than a hang.
        withTimeout(10_000) { repo.preferences.first { !it.skipIntroOutro && it.defaultSpeed == 1.5f } }
        repo.setDefaultSpeed(8f)
        // 8 lies outside the speeds the repository accepts, so the stored value reads back as 1.
        withTimeout(10_000) { repo.preferences.first { it.defaultSpeed == 1f } }
        // cellularWarn was never set, so this checks its default.
        assertEquals(true, repo.preferences.value.cellularWarn)
    }
}
