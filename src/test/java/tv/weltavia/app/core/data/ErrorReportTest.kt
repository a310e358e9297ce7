/*
 * Drives ErrorReportQueue against a temporary folder and a hand-set clock, and drives
 * ErrorReportUploader through an OkHttp interceptor that answers with queued status codes instead
 * of the network. The queue test covers duplicate folding, the three-entry cap and the one-minute
 * age limit. The upload test covers which answers leave a report queued for a later flush.
 */
package tv.weltavia.app.core.data

import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import tv.weltavia.app.core.data.ops.ErrorReport
import tv.weltavia.app.core.data.ops.ErrorReportQueue
import tv.weltavia.app.core.data.ops.ErrorReportUploader

/** The crash/error report queue (dedup, depth, age) and its uploader (what is kept for the next try). */
class ErrorReportTest {
    @get:Rule val folder = TemporaryFolder()
    private var now = 1_000_000L
    /**
     * Lazy, so the queue is built only inside a test, after the TemporaryFolder rule has created
     * its root. The clock lambda reads now, so moving now ages every queued report.
     */
    private val queue by lazy { ErrorReportQueue(folder.root, maxEntries = 3, maxAgeMs = 60_000, clock = { now }) }

    private fun report(message: String) = ErrorReport.from(IllegalStateException(message), ua = null, userId = null, context = emptyMap())

    /**
     * Strips everything up to the first ": ", so a report message such as "IllegalStateException:
     * a" compares as "a".
     */
    private fun messages() = queue.pending().map { it.second.message.substringAfter(": ") }

    @Test
    fun theQueueKeepsOneOfEachCrashAndOnlyTheNewestAndRecentOnes() {
        queue.enqueue(report("a"))
        // The same exception and message at the same time is folded into the first report, so only
        // one a is queued.
        queue.enqueue(report("a"))
        for (m in listOf("b", "c", "d")) {
            now += 10
            queue.enqueue(report(m))
        }
        // Four distinct reports meet a cap of three, so a, the oldest, gave way.
        assertEquals(listOf("b", "c", "d"), messages())
        // now becomes 1_060_011. b, queued at 1_000_010, is 60_001 ms old and expires, while c,
        // queued at 1_000_020, is 59_991 ms old and stays.
        now += 60_000 - 19
        assertEquals(listOf("c", "d"), messages())
        assertEquals(2, queue.size())
    }

    @Test
    fun uploadStopsAtTheFirstTemporaryFailureAndDropsWhatCannotBeFixed() = runBlocking {
        val answers = ArrayDeque<Int>()
        val urls = mutableListOf<String>()
        val bodies = mutableListOf<String>()
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            urls += chain.request().url.toString()
            bodies += Buffer().also { chain.request().body!!.writeTo(it) }.readUtf8()
            // Each request takes the next code, and an extra request would find the deque empty
            // and make removeFirst throw, so the exact counts below also show where a flush
            // stopped.
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(answers.removeFirst()).message("")
                .body("{}".toResponseBody()).build()
        }.build()
        val uploader = ErrorReportUploader(client, queue, { "https://h.example/" })
        for (m in listOf("a", "b", "c")) {
            now += 10
            queue.enqueue(report(m))
        }
        answers += listOf(200, 503)
        // a gets 200 and counts as sent, then b gets 503 and ends the flush, so c is never tried.
        assertEquals(1, uploader.flush())
        assertEquals(listOf("b", "c"), messages())
        assertEquals("https://h.example/_error-report", urls.first())
        assertTrue("IllegalStateException: a" in bodies.first())
        // 4xx other than 429 will not get better: dropped as if delivered; 429 stays
        answers += listOf(400, 429)
        // b gets 400 and is removed yet still counted, while c gets 429 and remains.
        assertEquals(1, uploader.flush())
        assertEquals(listOf("c"), messages())
    }
}
