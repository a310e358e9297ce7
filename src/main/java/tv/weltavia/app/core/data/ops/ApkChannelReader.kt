package tv.weltavia.app.core.data.ops

import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.channels.FileChannel
import kotlinx.serialization.json.JsonObject
import tv.weltavia.app.core.model.asStringOrNull
import tv.weltavia.app.core.model.cbJson

/**
 * Reads the Vasdolly / Walle channel values stored as id-value pairs in the block that sits right
 * before the APK's central directory, without any zip library.
 */
object ApkChannelReader {

    /** Id of the Vasdolly channel value (raw UTF-8 channel text). */
    const val VASDOLLY_ID = -2012129793
    /** Id of the Walle channel value (JSON with a `"channel"` field). */
    const val WALLE_ID = 1903654775

    // The block's trailing 16-byte magic, read as two little-endian longs.
    private const val MAGIC_LO = 2334950737559900225L
    private const val MAGIC_HI = 3617552046287187010L

    private const val EOCD_SIG = 0x06054b50
    private const val EOCD_MIN = 22                                // EOCD fixed prefix, before comment

    /** Best-effort channel id: Vasdolly first, then Walle. `null` when the APK has no block / no id
     *  or anything fails while reading. Never throws. */
    fun read(apk: File): String? = runCatching {
        // The map is fully built inside `use`, so the file is closed before any value is decoded.
        RandomAccessFile(apk, "r").use { raf -> readIdValues(raf.channel) }.let { ids ->
            ids[VASDOLLY_ID]?.toString(Charsets.UTF_8)?.trim()?.takeIf { it.isNotEmpty() }
                ?: ids[WALLE_ID]?.toString(Charsets.UTF_8)?.let { parseWalle(it) }
        }
    }.getOrNull()

    /** Pull `"channel"` out of the Walle JSON; null if missing, blank or not parseable. */
    fun parseWalle(text: String): String? = runCatching {
        (cbJson.parseToJsonElement(text) as? JsonObject)?.get("channel").asStringOrNull()?.trim()?.ifEmpty { null }
    }.getOrNull()

    /**
     * id → content for the block stored right before the central directory, or empty if there is
     * none or it is malformed. Layout (little-endian):
     * `[uint64 size][pairs: uint64 len, int32 id, len - 4 bytes content]...[uint64 size][16B magic]`,
     * where `size` counts everything after the leading size field.
     */
    fun readIdValues(ch: FileChannel): Map<Int, ByteArray> {
        val size = ch.size()
        if (size < EOCD_MIN) return emptyMap()

        val eocdPos = findCentralDirOffset(ch, size) ?: return emptyMap()
        // The block needs at least 32 bytes ahead of the central directory: the 8-byte leading
        // size plus the 24-byte trailer.
        if (eocdPos < 32) return emptyMap()
        // These 24 bytes are the trailer: bag_size (8) followed by the 16-byte magic.
        val prelude = read(ch, eocdPos - 24, 24)

        // trailer: [uint64 bag_size][16B magic] — check the magic before trusting bag_size.
        val bagSize = prelude.long
        // The two reads consume the magic in order, low half first then high half.
        if (prelude.long != MAGIC_LO || prelude.long != MAGIC_HI) return emptyMap()
        // The total block length includes the leading 8-byte size field. For example, bag_size 100
        // means 108 bytes starting at eocdPos - 108.
        val headStart = bagSize + 8
        // Under 24 leaves no room for the trailer. Beyond eocdPos the block would start before the
        // file does. Past Int.MAX_VALUE it cannot be buffered.
        if (bagSize < 24 || headStart > eocdPos || headStart > Int.MAX_VALUE) return emptyMap()
        val bagSizeInt = headStart.toInt()

        // The whole block is bag_size + 8 bytes ending at the central directory; its last 24 bytes
        // are the trailer, so pairs must end before them.
        val bagLen = bagSizeInt - 24
        // The buffer starts at the leading size field. Pairs run from offset 8 up to bagLen; with
        // bag_size 100 that is [8, 84).
        val bag = read(ch, eocdPos - bagSizeInt, bagSizeInt)
        if (bag.long != bagSize) return emptyMap()      // head bag_size must equal tail bag_size

        // Keeps read order. With a duplicate id, the later pair overwrites the earlier one.
        val ids = linkedMapOf<Int, ByteArray>()
        // 12 bytes is the smallest pair header: an 8-byte length plus a 4-byte id.
        while (bag.position() + 12 <= bagLen) {
            val entryLen = bag.long                     // bytes of id + content
            // A length too short for the id, or one running into the trailer, stops parsing. Pairs
            // already read are kept.
            if (entryLen < 4 || entryLen > bagLen - bag.position()) break
            val id = bag.int
            // The cast holds because entryLen was just bounded by bagLen.
            val content = ByteArray((entryLen - 4).toInt())
            bag.get(content)
            ids[id] = content
        }
        return ids
    }

    /** Locate the EOCD and return its central-directory offset; null if not a findable zip. */
    private fun findCentralDirOffset(ch: FileChannel, size: Long): Long? {
        // EOCD = fixed 22 bytes + comment (≤65535); scan its tail.
        val tailLen = minOf(size, EOCD_MIN + 65535L).toInt()
        val tail = read(ch, size - tailLen, tailLen)
        // Scans backwards so the candidate nearest the file end is tried first.
        for (i in tailLen - EOCD_MIN downTo 0) {
            if (tail.getInt(i) != EOCD_SIG) continue
            val commentLen = tail.getShort(i + 20).toInt() and 0xffff
            // A real EOCD's comment ends exactly at the end of the file.
            if (i + EOCD_MIN + commentLen != tailLen) continue  // not the real EOCD (spurious sig)
            return tail.getInt(i + 16).toLong() and 0xffffffffL // cd_offset, uint32 LE
        }
        return null
    }

    /** A little-endian [ByteBuffer] of up to [len] bytes starting at file [position]. */
    private fun read(ch: FileChannel, position: Long, len: Int): ByteBuffer {
        val buf = ByteBuffer.allocate(len).order(ByteOrder.LITTLE_ENDIAN)
        var pos = position
        while (buf.hasRemaining()) {
            // A positional read leaves the channel position unchanged. At end of file the buffer
            // stays short, and flip limits it to the bytes actually read.
            val n = ch.read(buf, pos)
            if (n < 0) break
            pos += n
        }
        buf.flip()
        return buf
    }
}
