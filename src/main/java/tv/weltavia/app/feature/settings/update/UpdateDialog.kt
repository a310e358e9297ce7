/*
 * Shows an app-update prompt, drives the download through `AppUpdateManager` and starts
 * installation once a matching package is ready. The manager's `download` flow is collected into
 * one snapshot `d`, and that snapshot decides the status section, the button labels, whether the
 * primary button is enabled and the one-time auto-install. `tryInstall` turns each install result
 * into a toast, a settings launch or a change to the pending flag. A resume effect reads that flag
 * and retries the install after the user comes back from the permission screen. `force` decides
 * whether the dialog can be dismissed, and `formatSize` renders byte counts for the header and the
 * progress text.
 */
package tv.weltavia.app.feature.settings.update

import android.content.Context
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.SystemUpdate
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import java.util.Locale
import tv.weltavia.app.core.designsystem.component.CbPrimaryButton
import tv.weltavia.app.core.designsystem.theme.CbRadius
import tv.weltavia.app.core.designsystem.theme.CbTheme
import tv.weltavia.app.core.model.AndroidUpdateInfo

/**
 * 升级提示弹窗。
 *
 * - force=false：展示「以后再说」「立即更新」两个按钮
 * - force=true ：不可返回、不可点击外部关闭、仅「立即更新」按钮
 */
@Composable
fun UpdateDialog(
    info: AndroidUpdateInfo,
    force: Boolean,
    manager: AppUpdateManager,
    onDismiss: () -> Unit,
) {
    // The context is used for toasts and for launching the permission settings intent inside
    // `tryInstall`.
    val context = LocalContext.current
    // The download state is collected with lifecycle awareness, so each new emission recomposes
    // the dialog and re-keys the effects below.
    val download by manager.download.collectAsStateWithLifecycle()
    // `tryInstall` sets this to true on `NeedPermission` and to false on `Started`. An install
    // `Failed` result leaves it unchanged. Only the resume effect reads it.
    val pendingInstallFile = remember { mutableStateOf(false) }

    // Activity resume：用户在系统设置授权安装权限回来时，如果弹窗还在并
    // 且状态是「等授权才能装」，立刻重新拉起安装——不让用户再点一次。
    LifecycleResumeEffect(download) {
        // The delegated state is copied to a local so the smart cast to `Ready` works on the next
        // line.
        val current = download
        // A retry happens only if a permission request is pending and the package is still
        // `Ready`. In any other state the flag stays set and nothing happens.
        if (pendingInstallFile.value && current is DownloadState.Ready) {
            tryInstall(manager, context, pendingInstallFile, current)
        }
        // Nothing to undo on pause; the retry only happens on resume or when the download changes. The pending flag is
        // not a key: setting it would rerun this at once and open the permission page a second time.
        onPauseOrDispose { }
    }

    // This is remembered for the whole life of the dialog and never reset. Auto-install therefore
    // fires at most once per dialog instance, and later attempts go through the button.
    val autoInstalled = remember { mutableStateOf(false) }
    // All the branches below read this single snapshot, so the label, the enabled flag and the
    // click handler agree on the same state.
    val d = download

    // 安装包就绪且版本匹配时自动安装一次。
    LaunchedEffect(d) {
        // A `Ready` package whose `versionCode` differs from the offered version is not installed.
        // The button then shows "立即更新" and starts a fresh download.
        if (
            d is DownloadState.Ready &&
            d.versionCode == info.versionCode &&
            !autoInstalled.value
        ) {
            autoInstalled.value = true
            tryInstall(manager, context, pendingInstallFile, d)
        }
    }

    // 强制升级：intercept back，无法关闭
    if (force) {
        // In force mode back presses are consumed here, in addition to `dismissOnBackPress` being
        // off in the dialog properties below.
        BackHandler { /* swallow */ }
    }

    // The dismiss callback is guarded by `force` as well as by the properties, so a forced dialog
    // never calls `onDismiss`.
    Dialog(
        onDismissRequest = { if (!force) onDismiss() },
        properties = DialogProperties(
            dismissOnBackPress = !force,
            dismissOnClickOutside = !force,
            usePlatformDefaultWidth = false,
        ),
    ) {
        val colors = CbTheme.colors
        // Both running and verifying count as busy. This disables the primary button and relabels
        // the secondary one as background download.
        val downloading = d is DownloadState.Running || d is DownloadState.Verifying
        Column(
            modifier = Modifier
                .padding(horizontal = 28.dp)
                .fillMaxWidth()
                .clip(RoundedCornerShape(CbRadius.xl))
                .background(colors.card),
        ) {
            // ── Header（品牌色渐变背景） ──
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        Brush.linearGradient(
                            colors = listOf(colors.brandSignature, colors.primary.copy(alpha = 0.6f)),
                        ),
                    )
                    .padding(20.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(
                        modifier = Modifier
                            .size(44.dp)
                            .clip(CircleShape)
                            .background(Color.White.copy(alpha = 0.18f)),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(Icons.Outlined.SystemUpdate, contentDescription = null, tint = Color.White)
                    }
                    Spacer(Modifier.width(12.dp))
                    Column {
                        Text(
                            text = if (force) "需要更新后继续使用" else "发现新版本",
                            style = MaterialTheme.typography.titleLarge,
                            color = Color.White,
                        )
                        // For example, current "1.2.0", offered "1.3.0" and `apkSize` 5242880 give
                        // "v1.2.0 → v1.3.0 · 5.0 MB". A null size adds no suffix.
                        Text(
                            text = "v${manager.currentVersionName} → v${info.versionName}" +
                                (info.apkSize?.let { " · ${formatSize(it)}" } ?: ""),
                            style = MaterialTheme.typography.bodySmall,
                            color = Color.White.copy(alpha = 0.85f),
                        )
                    }
                }
            }

            // ── Notes ──
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 280.dp)
                    .verticalScroll(rememberScrollState())
                    .padding(20.dp),
            ) {
                // Blank or whitespace-only notes fall back to a default release message.
                Text(
                    text = info.notes.takeIf { it.isNotBlank() } ?: "修复已知问题，提升稳定性。",
                    style = MaterialTheme.typography.bodyMedium,
                    color = colors.foreground,
                )
            }

            // ── Progress / Status ──
            when (val s = d) {
                is DownloadState.Running -> {
                    Column(modifier = Modifier.padding(horizontal = 20.dp)) {
                        // A null progress means the total is unknown. An indeterminate bar is
                        // shown, and the text reports the bytes downloaded so far instead of a
                        // percentage.
                        val p = s.progress
                        if (p != null) {
                            LinearProgressIndicator(
                                progress = { p },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(6.dp)
                                    .clip(RoundedCornerShape(3.dp)),
                                color = colors.primary,
                                trackColor = colors.muted,
                            )
                        } else {
                            LinearProgressIndicator(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(6.dp)
                                    .clip(RoundedCornerShape(3.dp)),
                                color = colors.primary,
                                trackColor = colors.muted,
                            )
                        }
                        Spacer(Modifier.height(6.dp))
                        // The percentage is truncated: progress 0.456 shows "45%". With null
                        // progress and 2048 bytes downloaded it shows "2 KB".
                        Text(
                            text = "正在下载 ${p?.let { "${(it * 100).toInt()}%" } ?: formatSize(s.downloadedBytes)}",
                            style = MaterialTheme.typography.bodySmall,
                            color = colors.foregroundSoft,
                        )
                    }
                }
                // `Verifying` is matched by equality, not by `is`, so it is a singleton state.
                DownloadState.Verifying -> {
                    Text(
                        text = "正在校验安装包…",
                        modifier = Modifier.padding(horizontal = 20.dp),
                        style = MaterialTheme.typography.bodySmall,
                        color = colors.foregroundSoft,
                    )
                }
                is DownloadState.Failed -> {
                    // The failure message is shown in the destructive color, and the primary
                    // button below becomes "重新下载".
                    Text(
                        text = s.message,
                        modifier = Modifier.padding(horizontal = 20.dp),
                        style = MaterialTheme.typography.bodySmall,
                        color = colors.destructive,
                    )
                }
                else -> {}
            }

            // ── Action bar（用真实 Row 保证"以后再说"和"立即更新"水平排列） ──
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Only a non-forced dialog has the secondary button. Its click just closes the
                // dialog and leaves any running download alone.
                if (!force) {
                    // 下载中文案为「后台下载」，点击仅关闭弹窗。
                    TextButton(
                        onClick = onDismiss,
                        modifier = Modifier.heightIn(min = 48.dp),
                    ) {
                        Text(
                            if (downloading) "后台下载" else "以后再说",
                            color = colors.foregroundSoft,
                        )
                    }
                    Spacer(Modifier.width(8.dp))
                }
                // This is null for every state other than `Ready`.
                val readyVersionCode = (d as? DownloadState.Ready)?.versionCode
                // The checks run in order. A `Ready` package with a mismatched version is neither
                // busy nor failed, so it falls through to "立即更新".
                val nextLabel = when {
                    d is DownloadState.Ready && readyVersionCode == info.versionCode -> "立即安装"
                    downloading -> "下载中…"
                    d is DownloadState.Failed -> "重新下载"
                    else -> "立即更新"
                }
                // 下载中禁用按钮避免重复触发；安装包已就绪 / 待重试 则保持可点。
                CbPrimaryButton(
                    text = nextLabel,
                    onClick = {
                        val ready = d
                        if (ready is DownloadState.Ready && ready.versionCode == info.versionCode) {
                            // Installing from the button also updates the pending flag, so a
                            // permission detour started here is retried on resume like an
                            // automatic one.
                            tryInstall(manager, context, pendingInstallFile, ready)
                        } else {
                            // Every other case, including a failed download and a mismatched
                            // `Ready` package, starts a download of the offered version.
                            manager.startDownload(info)
                        }
                    },
                    modifier = Modifier.weight(1f),
                    enabled = !downloading,
                )
            }
        }
    }
}

/**
 * `tryInstall` maps the manager's install result to UI side effects and keeps the
 * pending-permission flag in sync for the resume retry.
 */
private fun tryInstall(
    manager: AppUpdateManager,
    context: Context,
    pendingFlag: androidx.compose.runtime.MutableState<Boolean>,
    ready: DownloadState.Ready,
) {
    // The file comes from the `Ready` state that the caller has already checked.
    when (val r = manager.install(ready.file)) {
        AppUpdateManager.InstallResult.Started -> {
            pendingFlag.value = false
        }
        is AppUpdateManager.InstallResult.NeedPermission -> {
            pendingFlag.value = true
            // The toast is shown before leaving the app. The `startActivity` call is wrapped in
            // `runCatching`, so a missing settings screen does not crash the app, and the flag
            // stays true.
            Toast.makeText(context, "请允许「安装未知应用」后返回继续", Toast.LENGTH_LONG).show()
            runCatching { context.startActivity(r.settingsIntent) }
        }
        is AppUpdateManager.InstallResult.Failed -> {
            // A failure only shows a toast. The pending flag is left as it was, so an earlier
            // permission request can still trigger a retry on resume.
            Toast.makeText(context, r.message, Toast.LENGTH_SHORT).show()
        }
    }
}

/**
 * Units step by 1024. For example, 500 gives "500 B", 1536 gives "2 KB" because the format rounds,
 * and 1572864 gives "1.5 MB". `Locale.US` keeps the decimal separator a dot.
 */
fun formatSize(bytes: Long): String = when {
    bytes >= 1024L * 1024 -> String.format(Locale.US, "%.1f MB", bytes / 1024f / 1024f)
    bytes >= 1024L -> String.format(Locale.US, "%.0f KB", bytes / 1024f)
    else -> "$bytes B"
}
