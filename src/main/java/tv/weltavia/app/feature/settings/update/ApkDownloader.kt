/*
 * Downloads an update package into a per-version file, reports progress through a callback, and
 * checks the result against the expected hash or size. Bytes stream into a .part file, which takes
 * the .apk name only after verify passes. An .apk already on disk that verifies is returned
 * without any request.
 */
package tv.weltavia.app.feature.settings.update

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import tv.weltavia.app.core.model.AndroidUpdateInfo

/**
 * 应用内下载器：流式写 .part → 校验（SHA-256 优先 / size 兜底，校验通过才改名）→ .apk。
 */
class ApkDownloader(private val client: OkHttpClient) {

    /**
     * 下载并校验安装包到 [dir]。[onState] 接收进度（Running[ratio,bytes]）/ Verifying；
     * 返回最终 [DownloadState.Ready]（校验通过的 .apk）或 [DownloadState.Failed]。可取消
     * （每次读取前检查协程是否仍活跃）。
     */
    suspend fun download(
        info: AndroidUpdateInfo,
        dir: File,
        onState: (DownloadState) -> Unit = {},
    ): DownloadState = withContext(Dispatchers.IO) {
        // Every file without the current version prefix is removed, so only one version's files
        // are ever kept here.
        dir.mkdirs()
        // 清掉其他版本号的残留文件。
        dir.listFiles()?.filterNot { it.name.startsWith("v${info.versionCode}.") }
            ?.forEach { it.delete() }

        val apk = File(dir, "v${info.versionCode}.apk")
        // A saved apk that fails verify is left in place until the rename step replaces it.
        if (apk.exists() && verify(apk, info)) return@withContext DownloadState.Ready(apk, info.versionCode)

        // FileOutputStream truncates the .part file, so earlier partial bytes are overwritten, not
        // resumed.
        val part = File(dir, "v${info.versionCode}.part")
        onState(DownloadState.Running(0f, 0L))

        // HTTP errors, an empty body and IO failures escape as exceptions rather than as Failed,
        // so callers must handle both.
        client.newCall(
            Request.Builder().url(info.apkUrl).build(),
        ).execute().use { resp ->
            if (!resp.isSuccessful) throw IOException("HTTP ${resp.code}")
            val body = resp.body ?: throw IOException("空响应")
            // Content-Length 缺失或为 0 时退回 info.apkSize。
            val total: Long? = body.contentLength().takeIf { it > 0 } ?: info.apkSize
            var written = 0L
            var lastReport = 0L
            FileOutputStream(part).use { out ->
                body.byteStream().use { input ->
                    val buf = ByteArray(64 * 1024)
                    while (true) {
                        ensureActive() // 协程取消 → 抛 CancellationException 停下
                        val n = input.read(buf)
                        if (n < 0) break
                        out.write(buf, 0, n)
                        written += n
                        // 每超过 256KB 报一次进度。
                        if (written - lastReport > 256 * 1024) {
                            lastReport = written
                            // The ratio is null when no total is known. For example, 3 MB written
                            // of 12 MB reports 0.25, clamped to 1 if more than expected arrives.
                            onState(DownloadState.Running(total?.let { (written.toFloat() / it).coerceIn(0f, 1f) }, written))
                        }
                    }
                }
            }
        }
        onState(DownloadState.Verifying)
        if (!verify(part, info)) {
            part.delete()
            return@withContext DownloadState.Failed("安装包校验失败（可能被篡改或下载不完整），已删除，请重试")
        }
        apk.delete()
        // Deleting the apk first clears the target for renameTo. A failed rename throws instead of
        // returning Failed.
        if (!part.renameTo(apk)) throw IOException("无法保存安装包")
        DownloadState.Ready(apk, info.versionCode)
    }

    companion object {
        /** SHA-256 优先，无则 size 兜底；都没有则非空即过。 */
        fun verify(file: File, info: AndroidUpdateInfo): Boolean = when {
            // The digest from sha256 is lowercase hex, so the match is case-sensitive.
            info.apkSha256 != null -> sha256(file) == info.apkSha256
            info.apkSize != null -> file.length() == info.apkSize
            else -> file.length() > 0
        }

        fun sha256(file: File): String {
            val md = MessageDigest.getInstance("SHA-256")
            file.inputStream().use { input ->
                val buf = ByteArray(64 * 1024)
                while (true) {
                    val n = input.read(buf)
                    if (n < 0) break
                    md.update(buf, 0, n)
                }
            }
            // Each byte becomes two hex digits, giving 64 characters for SHA-256's 32 bytes.
            return md.digest().joinToString("") { "%02x".format(it) }
        }
    }
}
