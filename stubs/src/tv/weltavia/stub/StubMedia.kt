// Helpers of the backend stand-in (see StubServer.kt): JSON building/reading, and the media the stub makes itself
// (placeholder PNGs, a silent HLS audio clip, the update APK, the self-signed HTTPS certificate). Nothing is fetched.
package tv.weltavia.stub

import java.awt.Color
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.security.KeyPair
import java.security.MessageDigest
import java.security.Signature
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.imageio.ImageIO
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** A business failure: answered as `{"status":"n","error":message,"errorCode":code}`. */
class StubError(val code: Int, message: String) : Exception(message)

// ─── JSON ────────────────────────────────────────────────────────────────────
/** Kotlin value → JSON. Map entries whose value is null are left out (like the app's `explicitNulls = false`). */
fun j(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Map<*, *> -> JsonObject(v.entries.filter { it.value != null }.associate { it.key.toString() to j(it.value) })
    is Iterable<*> -> JsonArray(v.map(::j))
    else -> error("not JSON: $v")
}

fun o(vararg p: Pair<String, Any?>): JsonObject = j(mapOf(*p)) as JsonObject

/** "Y"/"N", the app's Y/N boolean wire form. */
fun yn(b: Boolean) = if (b) "Y" else "N"

/** First key holding a non-blank string (numbers are read as text). */
fun JsonObject.str(vararg k: String): String? =
    k.firstNotNullOfOrNull { (this[it] as? JsonPrimitive)?.takeIf { p -> p !is JsonNull }?.content?.takeIf(String::isNotBlank) }

fun JsonObject.long(vararg k: String): Long? =
    k.firstNotNullOfOrNull { (this[it] as? JsonPrimitive)?.content?.trim()?.toDoubleOrNull()?.toLong() }

fun JsonObject.int(vararg k: String): Int? = long(*k)?.toInt()
fun JsonObject.dbl(vararg k: String): Double? = k.firstNotNullOfOrNull { (this[it] as? JsonPrimitive)?.content?.toDoubleOrNull() }
fun JsonObject.bool(vararg k: String): Boolean? = k.firstNotNullOfOrNull {
    when ((this[it] as? JsonPrimitive)?.content?.lowercase()) { "true", "y", "yes", "1" -> true; "false", "n", "no", "0" -> false; else -> null }
}
fun JsonObject.arr(k: String): List<JsonElement> = this[k] as? JsonArray ?: emptyList()
fun JsonObject.obj(vararg k: String): JsonObject? = k.firstNotNullOfOrNull { this[it] as? JsonObject }
fun JsonObject.objs(k: String): List<JsonObject> = arr(k).filterIsInstance<JsonObject>()
fun JsonObject.longs(k: String): List<Long> = arr(k).mapNotNull { (it as? JsonPrimitive)?.content?.toLongOrNull() }
fun JsonObject.strs(k: String): List<String> = arr(k).mapNotNull { (it as? JsonPrimitive)?.content }

fun iso(ms: Long): String = Instant.ofEpochMilli(ms).truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString()
fun parseIso(s: String): Long = runCatching { Instant.parse(s).toEpochMilli() }.getOrDefault(0L)
fun sha256Hex(b: ByteArray): String = MessageDigest.getInstance("SHA-256").digest(b).joinToString("") { "%02x".format(it) }

// ─── Media ───────────────────────────────────────────────────────────────────
object StubMedia {
    /** Placeholder PNG: a plain light background with one solid shape; colour and shape come from [name]. */
    fun png(kind: String, name: String): ByteArray {
        val (w, h) = when (kind) {
            "cover", "poster" -> 300 to 420
            "avatar", "person", "user" -> 160 to 160
            "splash" -> 720 to 1280
            "banner", "canvas", "ad", "ep", "collection" -> 640 to 360
            else -> 400 to 300
        }
        val hash = "$kind/$name".hashCode()
        val img = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        g.color = Color(0xEE, 0xEE, 0xEE)
        g.fillRect(0, 0, w, h)
        g.color = Color.getHSBColor((hash and 0xFFFF) / 65535f, 0.55f, 0.85f)
        val s = minOf(w, h) * 3 / 5
        val x = (w - s) / 2
        val y = (h - s) / 2
        when (Math.floorMod(hash, 3)) {
            0 -> g.fillOval(x, y, s, s)
            1 -> g.fillRect(x, y, s, s)
            else -> g.fillPolygon(intArrayOf(x, x + s / 2, x + s), intArrayOf(y + s, y, y + s), 3)
        }
        g.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }

    const val SEGMENT_SECONDS = 4

    /** VOD playlist of packed-audio segments covering [seconds]; [query] (the signature) is repeated on each segment. */
    fun playlist(seconds: Int, query: String): String = buildString {
        val n = maxOf(1, (seconds + SEGMENT_SECONDS - 1) / SEGMENT_SECONDS)
        append("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:$SEGMENT_SECONDS\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:VOD\n")
        for (i in 0 until n) append("#EXTINF:$SEGMENT_SECONDS.0,\nseg$i.aac?$query\n")
        append("#EXT-X-ENDLIST\n")
    }

    /**
     * One segment: an ID3 PRIV tag with the MPEG-TS timestamp (as HLS packed audio carries it), then
     * [SEGMENT_SECONDS] of silent AAC-LC ADTS frames (32 kHz mono, 1024 samples a frame → 125 frames per 4 s).
     */
    fun segment(index: Int): ByteArray {
        val out = ByteArrayOutputStream()
        val owner = "com.apple.streaming.transportStreamTimestamp".toByteArray() + 0
        val pts = index.toLong() * SEGMENT_SECONDS * 90_000L
        val priv = owner + ByteArray(8) { (pts shr (56 - 8 * it)).toByte() }
        val frame = "PRIV".toByteArray() + byteArrayOf(0, 0, 0, priv.size.toByte(), 0, 0) + priv
        out.write("ID3".toByteArray() + byteArrayOf(4, 0, 0, 0, 0, 0, frame.size.toByte()) + frame)
        // ADTS header (no CRC, LC, 32 kHz, mono, frame length 11) + an empty single-channel element and END.
        val adts = byteArrayOf(0xFF.toByte(), 0xF1.toByte(), 0x54, 0x40, 0x01, 0x7F, 0xFC.toByte(), 0x01, 0x40, 0x20, 0x07)
        repeat(SEGMENT_SECONDS * 32_000 / 1024) { out.write(adts) }
        return out.toByteArray()
    }

    /** The update package: a zip (as an APK is) naming the version; its size and SHA-256 go into `app.android`. */
    fun apk(versionName: String, versionCode: Long): ByteArray {
        val bytes = ByteArrayOutputStream()
        ZipOutputStream(bytes).use { zip ->
            zip.putNextEntry(ZipEntry("META-INF/stub-release.txt").apply { time = 0 })
            zip.write("Stand-in update package made by the local backend stub.\nversion_name=$versionName\nversion_code=$versionCode\n".toByteArray())
            zip.closeEntry()
        }
        return bytes.toByteArray()
    }

    // ─── Self-signed certificate for the HTTPS listener (hand-built DER; SAN = 127.0.0.1 and localhost) ───
    private fun der(tag: Int, vararg parts: ByteArray): ByteArray {
        val body = parts.fold(ByteArray(0)) { a, b -> a + b }
        val n = body.size
        val len = when {
            n < 0x80 -> byteArrayOf(n.toByte())
            n < 0x100 -> byteArrayOf(0x81.toByte(), n.toByte())
            else -> byteArrayOf(0x82.toByte(), (n shr 8).toByte(), n.toByte())
        }
        return byteArrayOf(tag.toByte()) + len + body
    }

    private fun hex(s: String) = ByteArray(s.length / 2) { s.substring(it * 2, it * 2 + 2).toInt(16).toByte() }

    fun selfSignedCertificate(keys: KeyPair, cn: String = "weltavia-stub"): X509Certificate {
        val ecdsaSha256 = der(0x30, hex("06082A8648CE3D040302"))
        val name = der(0x30, der(0x31, der(0x30, hex("0603550403"), der(0x0C, cn.toByteArray()))))
        val fmt = DateTimeFormatter.ofPattern("yyMMddHHmmss'Z'").withZone(ZoneOffset.UTC)
        val now = Instant.now()
        val validity = der(0x30, der(0x17, fmt.format(now.minusSeconds(86_400)).toByteArray()),
            der(0x17, fmt.format(now.plusSeconds(3_650L * 86_400)).toByteArray()))
        val san = der(0x30, hex("0603551D11"), der(0x04, der(0x30, der(0x87, byteArrayOf(127, 0, 0, 1)), der(0x82, "localhost".toByteArray()))))
        val serial = ByteArray(8).also { java.security.SecureRandom().nextBytes(it); it[0] = (it[0].toInt() and 0x7F or 0x01).toByte() }
        val tbs = der(0x30, der(0xA0, der(0x02, byteArrayOf(2))), der(0x02, serial), ecdsaSha256, name, validity, name,
            keys.public.encoded, der(0xA3, der(0x30, san)))
        val sig = Signature.getInstance("SHA256withECDSA").run { initSign(keys.private); update(tbs); sign() }
        val cert = der(0x30, tbs, ecdsaSha256, der(0x03, byteArrayOf(0) + sig))
        return CertificateFactory.getInstance("X.509").generateCertificate(cert.inputStream()) as X509Certificate
    }
}
