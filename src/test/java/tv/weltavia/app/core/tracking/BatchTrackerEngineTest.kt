/*
 * Drives BatchTrackerEngine with a test clock, an in-memory track store and an OkHttp interceptor
 * that parses each posted batch and answers with the current code. Unconfined dispatchers run the
 * engine's work inline, so sends and queue counts are settled when each track or flush call
 * returns. The runtime's endpoint is switched between a URL, NotReady and Disabled to show when
 * the engine holds, sends or drops events.
 */
package tv.weltavia.app.core.tracking

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import tv.weltavia.app.core.tracking.engine.BatchTrackerEngine
import tv.weltavia.app.core.tracking.engine.MemoryTrackStore
import tv.weltavia.app.core.tracking.engine.TrackEndpoint
import tv.weltavia.app.core.tracking.engine.TrackRuntime

/** When the tracking engine sends, what a batch holds, and what it keeps, backs off on, drops and persists. */
class BatchTrackerEngineTest {
    private var now = 1_000L
    private var code = 200
    private var endpoint: TrackEndpoint = TrackEndpoint.Url("https://t.example/_track")
    private val sent = mutableListOf<JsonObject>()
    private val store = MemoryTrackStore()
    private val client = OkHttpClient.Builder().addInterceptor { chain ->
        sent += Json.parseToJsonElement(Buffer().also { chain.request().body!!.writeTo(it) }.readUtf8()).jsonObject
        Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(code).message("")
            .body("{}".toResponseBody()).build()
    }.build()
    /**
     * channel is empty and is missing from the batch context, while platform appears there.
     */
    private val runtime = object : TrackRuntime {
        override fun endpoint() = endpoint
        override fun siteKey() = "site-key"
        override fun uid() = ""
        override fun deviceId() = "dev-1"
        override fun baseContext() = mapOf("platform" to "android", "channel" to "")
    }

    /**
     * Each call makes a fresh engine over the same store, which is how the second test restarts.
     */
    private fun engine() = BatchTrackerEngine(runtime, client, store, CoroutineScope(Dispatchers.Unconfined), Dispatchers.Unconfined, { now })

    /**
     * Each event carries its index as n plus a null entry, which the engine leaves out of the
     * payload.
     */
    private fun BatchTrackerEngine.trackN(n: Int, from: Int = 0) = repeat(n) { track("appPageView", mapOf("n" to from + it, "none" to null)) }

    private fun events(batch: JsonObject) = batch["events"]!!.jsonArray.map { it.jsonObject["payload"]!!.jsonObject["n"]!!.jsonPrimitive.content.toInt() }

    @Test
    fun aFullBatchIsSentAndFailedSendsBackOff() = runBlocking {
        val engine = engine()
        engine.trackN(9)
        assertEquals(0, sent.size)
        // The tenth event fills a batch of ten and triggers the send.
        engine.trackN(1, from = 9)
        val batch = sent.single()
        assertEquals((0..9).toList(), events(batch))
        assertEquals("site-key", batch["site"]!!.jsonPrimitive.content)
        // The engine adds device and session ids to the context and drops the empty channel.
        assertEquals(setOf("platform", "device_id", "session_id"), batch["context"]!!.jsonObject.keys)
        assertFalse("none" in batch["events"]!!.jsonArray[0].jsonObject["payload"]!!.jsonObject)
        assertEquals(0, engine.pendingCount())

        // 503: kept; no new try for 5 s, then 10 s
        code = 503
        engine.trackN(10)
        // The batch failed at this time, so the eleventh event is held without a send during the 5
        // s backoff.
        engine.trackN(1)
        assertEquals(2, sent.size)
        now += 5_000
        // 5 s later a send is tried again and fails, which raises the wait to 10 s.
        engine.trackN(1)
        now += 5_000
        // Only 5 s of the 10 s have passed, so there is no try, and 13 events are held in total.
        engine.trackN(1)
        assertEquals(3, sent.size)
        assertEquals(13, engine.pendingCount())
        // a flush does not wait for the backoff
        code = 200
        engine.flush()
        // All 13 go out in one batch.
        assertEquals(13, events(sent.last()).size)
        assertEquals(0, engine.pendingCount())

        // a 4xx answer drops the batch instead of retrying it
        code = 400
        engine.trackN(10)
        // The full batch was sent once and discarded on the 400.
        assertEquals(0, engine.pendingCount())
    }

    @Test
    fun theQueueWaitsForTheEndpointKeepsTheNewestAndSurvivesARestart() = runBlocking {
        endpoint = TrackEndpoint.NotReady
        val engine = engine()
        // 505 events meet a cap of 500, so the first five, 0 to 4, give way.
        engine.trackN(505)
        engine.flush()
        assertEquals(0, sent.size)
        assertEquals(500, store.rows.size)

        // the next start loads the saved rows ahead of the one tracked before the load (the oldest gives way)
        val restarted = engine()
        // This event is tracked before start loads the store, so it queues behind the 500 saved
        // rows. With 501 events, the oldest saved one, 5, is dropped.
        restarted.trackN(1, from = 1_000)
        restarted.start()
        restarted.stop()
        endpoint = TrackEndpoint.Url("https://t.example/_track")
        restarted.flush()
        // 500 events are sent as ten batches of 50.
        assertEquals(List(10) { 50 }, sent.map { events(it).size })
        assertEquals((6..504).toList() + 1_000, sent.flatMap(::events))

        // disabled: nothing more is queued and what was queued is dropped unsent
        endpoint = TrackEndpoint.NotReady
        restarted.trackN(3)
        endpoint = TrackEndpoint.Disabled
        restarted.trackN(3)
        restarted.flush()
        // Three events held under NotReady and three tracked under Disabled leave nothing pending,
        // and no new batch was sent.
        assertEquals(0 to 10, restarted.pendingCount() to sent.size)
    }
}
