// Helpers of the backend stand-in (see StubServer.kt): JSON building/reading, and the media the stub makes itself
// (placeholder PNGs, a placeholder HLS video clip, the update APK, the self-signed HTTPS certificate). Nothing is fetched.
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

/** The key's non-blank string (numbers are read as text). */
fun JsonObject.str(k: String): String? = (this[k] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content?.takeIf(String::isNotBlank)

fun JsonObject.long(k: String): Long? = (this[k] as? JsonPrimitive)?.content?.trim()?.toDoubleOrNull()?.toLong()

fun JsonObject.int(k: String): Int? = long(k)?.toInt()
fun JsonObject.dbl(k: String): Double? = (this[k] as? JsonPrimitive)?.content?.toDoubleOrNull()
fun JsonObject.bool(k: String): Boolean? =
    when ((this[k] as? JsonPrimitive)?.content?.lowercase()) { "true", "y", "yes", "1" -> true; "false", "n", "no", "0" -> false; else -> null }
fun JsonObject.arr(k: String): List<JsonElement> = this[k] as? JsonArray ?: emptyList()
fun JsonObject.obj(k: String): JsonObject? = this[k] as? JsonObject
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

    /** VOD playlist of MPEG-TS video segments covering [seconds]; [query] (the signature) is repeated on each segment. */
    fun playlist(seconds: Int, query: String): String = buildString {
        val n = maxOf(1, (seconds + SEGMENT_SECONDS - 1) / SEGMENT_SECONDS)
        append("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:$SEGMENT_SECONDS\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:VOD\n")
        for (i in 0 until n) append("#EXTINF:$SEGMENT_SECONDS.0,\nseg$i.ts?$query\n")
        append("#EXT-X-ENDLIST\n")
    }

    /** Frames a second of the video segments. */
    const val FPS = 2

    /**
     * One segment: an MPEG-TS (PAT, PMT, one H.264 stream) of [SEGMENT_SECONDS] × [FPS] frames, each an access unit of
     * AUD + SPS + PPS + an IDR slice (Baseline, 256×144, or 144×256 when [portrait]). The slice header is real, its
     * data is filler: the stream parses like any H.264 TS stream, but a real decoder would show no picture.
     */
    fun segment(index: Int, portrait: Boolean = false): ByteArray {
        val (wMb, hMb) = if (portrait) 9 to 16 else 16 to 9
        val sps = nal(0x67, Bits().u(66, 8).u(0xC0, 8).u(30, 8).ue(0).ue(0).ue(2).ue(1).u(0, 1).ue(wMb - 1).ue(hMb - 1)
            .u(1, 1).u(1, 1).u(0, 1).u(0, 1).trailing())
        val pps = nal(0x68, Bits().ue(0).ue(0).u(0, 1).u(0, 1).ue(0).ue(0).ue(0).u(0, 1).u(0, 2).se(0).se(0).se(0)
            .u(0, 1).u(0, 1).u(0, 1).trailing())
        val ts = ByteArrayOutputStream()
        // continuity counters go on from the segment before, as a cut from one long stream would
        val cc = IntArray(0x2000).also { it[0] = index; it[PMT_PID] = index; it[VIDEO_PID] = index * SEGMENT_SECONDS * FPS }
        tsPackets(ts, cc, 0, psi(byteArrayOf(0x00, 0x01, 0xC1.toByte(), 0, 0, 0x00, 0x01, 0xF0.toByte(), 0x00), 0x00))
        tsPackets(ts, cc, PMT_PID, psi(byteArrayOf(0x00, 0x01, 0xC1.toByte(), 0, 0, 0xE1.toByte(), 0x00, 0xF0.toByte(), 0x00,
            0x1B, 0xE1.toByte(), 0x00, 0xF0.toByte(), 0x00), 0x02))
        repeat(SEGMENT_SECONDS * FPS) { k ->
            val frame = index * SEGMENT_SECONDS * FPS + k
            // first_mb_in_slice 0, slice_type I, pps 0, frame_num 0, idr_pic_id alternating (consecutive IDRs differ)
            val slice = nal(0x65, Bits().ue(0).ue(7).ue(0).u(0, 4).ue(frame % 2).u(0, 1).u(0, 1).se(0)
                .u(0xA5A5, 16).trailing())
            val au = byteArrayOf(0, 0, 0, 1, 0x09, 0xF0.toByte()) + sps + pps + slice
            val pts = 90_000L + frame * 90_000L / FPS
            val pes = byteArrayOf(0, 0, 1, 0xE0.toByte(), ((8 + au.size) shr 8).toByte(), (8 + au.size).toByte(), 0x80.toByte(), 0x80.toByte(), 5,
                (0x21 or ((pts shr 29) and 0x0E).toInt()).toByte(), (pts shr 22).toByte(), (((pts shr 14) and 0xFE) or 1).toByte(),
                (pts shr 7).toByte(), (((pts shl 1) and 0xFE) or 1).toByte()) + au
            tsPackets(ts, cc, VIDEO_PID, pes)
        }
        return ts.toByteArray()
    }

    private const val PMT_PID = 0x1000
    private const val VIDEO_PID = 0x100

    /** A PSI section (pointer field, table id, syntax, the [body], CRC-32/MPEG-2). */
    private fun psi(body: ByteArray, tableId: Int): ByteArray {
        val len = body.size + 4
        val section = byteArrayOf(tableId.toByte(), (0xB0 or (len shr 8)).toByte(), len.toByte()) + body
        var crc = -1
        for (b in section) {
            crc = crc xor ((b.toInt() and 0xFF) shl 24)
            repeat(8) { crc = if (crc < 0) (crc shl 1) xor 0x04C11DB7 else crc shl 1 }
        }
        return byteArrayOf(0) + section + ByteArray(4) { (crc shr (24 - 8 * it)).toByte() }
    }

    /** Splits [payload] into 188-byte TS packets of [pid]; the last one is padded with an adaptation field (PSI with 0xFF). */
    private fun tsPackets(out: ByteArrayOutputStream, cc: IntArray, pid: Int, payload: ByteArray) {
        var pos = 0
        while (pos < payload.size) {
            val n = minOf(184, payload.size - pos)
            val psiPad = pid != VIDEO_PID
            val adapt = if (n < 184 && !psiPad) 184 - n else 0
            out.write(0x47)
            out.write((if (pos == 0) 0x40 else 0) or (pid shr 8))
            out.write(pid and 0xFF)
            out.write((if (adapt > 0) 0x30 else 0x10) or (cc[pid]++ and 0x0F))
            if (adapt > 0) {
                out.write(adapt - 1)
                if (adapt > 1) { out.write(0); repeat(adapt - 2) { out.write(0xFF) } }
            }
            out.write(payload, pos, n)
            if (psiPad) repeat(184 - n) { out.write(0xFF) }
            pos += n
        }
    }

    /** Start code + NAL header + [rbsp] with emulation prevention bytes. */
    private fun nal(header: Int, rbsp: Bits): ByteArray {
        val out = ByteArrayOutputStream()
        out.write(byteArrayOf(0, 0, 0, 1, header.toByte()))
        var zeros = 0
        for (b in rbsp.bytes()) {
            val v = b.toInt() and 0xFF
            if (zeros >= 2 && v <= 3) { out.write(3); zeros = 0 }
            out.write(v)
            zeros = if (v == 0) zeros + 1 else 0
        }
        return out.toByteArray()
    }

    /** Bit writer for H.264 syntax: u(n), ue(v), se(v), rbsp trailing bits. */
    private class Bits {
        private val bits = ArrayList<Boolean>()
        fun u(v: Int, n: Int) = apply { for (i in n - 1 downTo 0) bits += (v shr i) and 1 == 1 }
        fun ue(v: Int) = apply { val x = v + 1; val len = 32 - Integer.numberOfLeadingZeros(x); u(0, len - 1); u(x, len) }
        fun se(v: Int) = ue(if (v > 0) 2 * v - 1 else -2 * v)
        fun trailing() = apply { bits += true; while (bits.size % 8 != 0) bits += false }
        fun bytes() = ByteArray(bits.size / 8) { i -> (0 until 8).fold(0) { a, j -> (a shl 1) or (if (bits[i * 8 + j]) 1 else 0) }.toByte() }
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
