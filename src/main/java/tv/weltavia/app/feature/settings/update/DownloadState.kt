package tv.weltavia.app.feature.settings.update

import java.io.File

/** 安装包下载状态：空闲 → 下载中 → 校验中 → 就绪 / 失败。 */
sealed interface DownloadState {
    data object Idle : DownloadState

    /** [progress] 为 0..1 的进度，总大小未知时为 null；[downloadedBytes] 为已写入字节数。 */
    data class Running(val progress: Float?, val downloadedBytes: Long) : DownloadState

    data object Verifying : DownloadState

    /** 校验通过的安装包及其版本号。 */
    data class Ready(val file: File, val versionCode: Long) : DownloadState

    data class Failed(val message: String) : DownloadState
}
