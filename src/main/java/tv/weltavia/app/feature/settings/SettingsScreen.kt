/*
 * Renders the settings page and wires it to SettingsViewModel. SettingsRoute collects the model's
 * state and one-shot toast messages, bundles every row callback into a SettingsActions, and passes
 * both to the stateless SettingsScreen, which draws grouped rows from that state alone. Which
 * popup is open lives in a single local nullable string key. Rows that need confirmation or a
 * choice only set that key, and the when block after the screen draws the matching dialog or
 * sheet, resetting the key to null on dismiss or pick. Small helpers format speeds, copy to the
 * clipboard and open the system share chooser.
 */
package tv.weltavia.app.feature.settings

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Logout
import androidx.compose.material.icons.outlined.Business
import androidx.compose.material.icons.outlined.CleaningServices
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.FastForward
import androidx.compose.material.icons.outlined.Handshake
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Link
import androidx.compose.material.icons.outlined.NetworkCell
import androidx.compose.material.icons.outlined.PrivacyTip
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material.icons.outlined.Speed
import androidx.compose.material.icons.outlined.Subtitles
import androidx.compose.material.icons.outlined.SupportAgent
import androidx.compose.material.icons.outlined.SystemUpdate
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import tv.weltavia.app.core.data.settings.PlaybackPreferenceKeys
import tv.weltavia.app.core.designsystem.component.CbGroupCard
import tv.weltavia.app.core.designsystem.component.CbGroupTitle
import tv.weltavia.app.core.designsystem.component.CbListRow
import tv.weltavia.app.core.designsystem.component.CbPrimaryButton
import tv.weltavia.app.core.designsystem.component.CbRowDivider
import tv.weltavia.app.core.designsystem.component.CbSwitchRow
import tv.weltavia.app.core.designsystem.component.CbTopBar
import tv.weltavia.app.core.designsystem.theme.CbRadius
import tv.weltavia.app.core.designsystem.theme.CbTheme
import tv.weltavia.app.core.designsystem.theme.WeltaViaTheme
import tv.weltavia.app.core.navigation.AppNavigator
import tv.weltavia.app.core.navigation.Routes
import tv.weltavia.app.feature.settings.update.formatSize

// 设置：播放、缓存、检查更新、永久地址、联系我们、关于、退出登录。

@Composable
fun SettingsRoute(navigator: AppNavigator, model: SettingsViewModel = hiltViewModel()) {
    // collectAsStateWithLifecycle pauses collection while the lifecycle is below STARTED, so state
    // changes made in the background appear when the page returns.
    val state by model.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // 弹层用本地状态控制。
    var dialog by remember { mutableStateOf<String?>(null) }

    // Keyed on the model, so collection restarts only if a different view model instance arrives,
    // not on every recomposition. Each emitted message becomes a short toast using the context
    // captured here.
    LaunchedEffect(model) { model.toasts.collect { Toast.makeText(context, it, Toast.LENGTH_SHORT).show() } }

    // Speed, clear cache, about and logout only set the dialog key, so nothing reaches the model
    // until the user confirms or picks. Address calls loadDomains before opening the sheet so
    // backend domains can fill in while it shows. Share asks the model for fresh text on each tap.
    SettingsScreen(
        state = state,
        actions =
            SettingsActions(
                back = { navigator.back() },
                skip = model::setSkipIntroOutro,
                speed = { dialog = "speed" },
                cellular = model::setCellularWarn,
                danmaku = model::setDanmakuEnabled,
                clearCache = { dialog = "cache" },
                checkUpdate = { model.checkUpdate() },
                address = {
                    model.loadDomains()
                    dialog = "address"
                },
                share = { context.shareText(model.shareText()) },
                openWeb = { path, title -> navigator.navigate(Routes.web(model.sitePage(path), title)) },
                openLink = navigator::openLink,
                about = { dialog = "about" },
                logout = { dialog = "logout" },
            ),
    )

    // The keys here must match the strings set in the actions above. Null or any other value
    // renders no popup.
    when (dialog) {
        "speed" -> {
            // Picking a speed saves it and closes the dialog in one step. The dialog's only
            // button, and tapping outside, close it without changing the speed.
            SpeedDialog(current = state.playback.defaultSpeed, onPick = {
                model.setDefaultSpeed(it)
                dialog = null
            }, onDismiss = { dialog = null })
        }
        "cache" ->
            ConfirmDialog(
                title = "清除缓存",
                message = "将清除图片与网页缓存（${state.cacheBytes?.let(::formatSize) ?: "计算中"}），不影响登录状态与观看记录。",
                confirm = "清除",
                destructive = false,
                onConfirm = {
                    dialog = null
                    model.clearCache()
                },
                onDismiss = { dialog = null },
            )
        "logout" ->
            ConfirmDialog(
                title = "退出登录",
                message = "退出后将无法同步追剧与观看记录，记住的账号也会一并清除。",
                confirm = "退出",
                destructive = true,
                onConfirm = {
                    dialog = null
                    model.logout()
                },
                onDismiss = { dialog = null },
            )
        "address" -> AddressSheet(
            state = state,
            onCopy = { context.copy(it) },
            onOpen = { navigator.openLink(it) },
            onShare = { context.shareText(model.shareText()) },
            onDismiss = { dialog = null },
        )
        "about" -> AboutDialog(state = state, onDismiss = { dialog = null })
    }
}

/**
 * Takes all data through state and all behaviour through actions, holding no state beyond the
 * scroll position. This is why the preview can render it with default values.
 */
@Composable
fun SettingsScreen(state: SettingsUiState, actions: SettingsActions) {
    val c = CbTheme.colors
    Column(Modifier.fillMaxSize().background(c.background)) {
        CbTopBar(title = "设置", onBack = actions.back)
        // Only this inner column scrolls, so the top bar stays fixed. navigationBarsPadding keeps
        // the footer text above the system navigation bar.
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .navigationBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            CbGroupTitle("播放")
            CbGroupCard {
                CbSwitchRow(
                    title = "自动跳过片头片尾",
                    checked = state.playback.skipIntroOutro,
                    onCheckedChange = actions.skip,
                    icon = Icons.Outlined.FastForward,
                    subtitle = "首集不跳片头",
                )
                CbRowDivider()
                CbListRow(
                    title = "默认倍速",
                    icon = Icons.Outlined.Speed,
                    value = speedLabel(state.playback.defaultSpeed),
                    onClick = actions.speed,
                )
                CbRowDivider()
                CbSwitchRow(
                    title = "移动网络播放提醒",
                    checked = state.playback.cellularWarn,
                    onCheckedChange = actions.cellular,
                    icon = Icons.Outlined.NetworkCell,
                    subtitle = "使用流量播放前提示",
                )
                // The divider sits inside the condition, so when danmaku is unavailable the card
                // does not end with a dangling divider.
                if (state.danmakuAvailable) {
                    CbRowDivider()
                    CbSwitchRow(
                        title = "弹幕",
                        checked = state.danmakuEnabled,
                        onCheckedChange = actions.danmaku,
                        icon = Icons.Outlined.Subtitles,
                        subtitle = "播放时显示弹幕，播放器内也可切换",
                    )
                }
            }

            CbGroupTitle("通用")
            CbGroupCard {
                CbListRow(
                    title = "清除缓存",
                    icon = Icons.Outlined.CleaningServices,
                    value = when {
                        // Order matters: an ongoing clear shows its progress text even if an older
                        // size is still known. A null cacheBytes means the size has not been
                        // computed yet.
                        state.clearing -> "清除中…"
                        state.cacheBytes != null -> formatSize(state.cacheBytes)
                        else -> "计算中…"
                    },
                    onClick = actions.clearCache,
                )
                CbRowDivider()
                CbListRow(
                    title = "检查更新",
                    icon = Icons.Outlined.SystemUpdate,
                    value = when {
                        // While a check runs, the row shows the checking text. When an update is
                        // known, the value is dropped and the NEW badge is shown as the trailing
                        // content. Otherwise the current version is shown. The badge is also
                        // hidden during a check, even if an earlier result set updateAvailable.
                        state.checkingUpdate -> "检查中…"
                        state.updateAvailable != null -> null
                        else -> "v${state.versionName}"
                    },
                    onClick = actions.checkUpdate,
                    trailing = if (state.updateAvailable != null && !state.checkingUpdate) {
                        { NewBadge("更新") }
                    } else null,
                )
                CbRowDivider()
                CbListRow(
                    title = "永久地址",
                    subtitle = "域名失效时从这里找回",
                    icon = Icons.Outlined.Link,
                    onClick = actions.address,
                )
                CbRowDivider()
                CbListRow(
                    title = "分享给朋友",
                    icon = Icons.Outlined.Share,
                    onClick = actions.share,
                )
            }

            val links = state.links
            // The group appears only if at least one link is non-blank. The filter below then
            // drops blank entries. For example, with only a business link set, the card holds one
            // row and no divider.
            if (links.serviceLink.isNotBlank() || links.businessCooperation.isNotBlank() || links.channelCooperation.isNotBlank()) {
                CbGroupTitle("联系我们")
                CbGroupCard {
                    val items = listOf(
                        Triple("在线客服", Icons.Outlined.SupportAgent, links.serviceLink),
                        Triple("商务合作", Icons.Outlined.Business, links.businessCooperation),
                        Triple("渠道合作", Icons.Outlined.Handshake, links.channelCooperation),
                    ).filter { it.third.isNotBlank() }
                    // A divider goes before every row except the first, so dividers only ever sit
                    // between rows.
                    items.forEachIndexed { index, (label, icon, url) ->
                        if (index > 0) CbRowDivider()
                        CbListRow(title = label, icon = icon, onClick = { actions.openLink(url) })
                    }
                }
            }

            CbGroupTitle("关于")
            CbGroupCard {
                // Only a site-relative path is passed here. SettingsRoute turns it into a full
                // page through model.sitePage before navigating to the web route.
                CbListRow(title = "用户协议", icon = Icons.Outlined.Description, titleColor = c.foregroundSoft,
                    onClick = { actions.openWeb("/terms", "用户协议") })
                CbRowDivider()
                CbListRow(title = "隐私政策", icon = Icons.Outlined.PrivacyTip, titleColor = c.foregroundSoft,
                    onClick = { actions.openWeb("/privacy", "隐私政策") })
                CbRowDivider()
                CbListRow(title = "关于${state.appName}", icon = Icons.Outlined.Info, titleColor = c.foregroundSoft,
                    value = "v${state.versionName}", onClick = actions.about)
            }

            // The logout card, and the gap above it, are only shown when logged in.
            if (state.loggedIn) {
                Spacer(Modifier.height(20.dp))
                CbGroupCard {
                    CbListRow(title = "退出登录", icon = Icons.AutoMirrored.Outlined.Logout,
                        titleColor = c.destructive, showChevron = false, iconTint = c.destructive,
                        onClick = actions.logout)
                }
            }

            // Produces a footer such as "Name v1.2.0（12）", using the same version fields as the
            // about dialog.
            Text(
                text = "${state.appName} v${state.versionName}（${state.versionCode}）",
                color = c.border,
                style = MaterialTheme.typography.labelSmall,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp),
            )
        }
    }
}

/** 带 NEW 前缀的圆角徽标。 */
@Composable
internal fun NewBadge(s: String) {
    // RoundedCornerShape(50) is a percentage, which gives a pill shape. Clip comes before
    // background, and padding comes after it, so the colour fills the whole padded pill.
    Text(
        text = "NEW $s",
        color = CbTheme.colors.onPrimary,
        style = MaterialTheme.typography.labelSmall,
        modifier =
            Modifier
                .clip(RoundedCornerShape(50))
                .background(CbTheme.colors.brandHot)
                .padding(horizontal = 8.dp, vertical = 3.dp),
    )
}

/**
 * Exactly 1f shows the "normal" label. Any other value goes through trimFloat, so 2f becomes "2x"
 * and 1.5f becomes "1.5x".
 */
private fun speedLabel(v: Float): String = if (v == 1f) "正常" else "${v.trimFloat()}x"
// 去掉整数尾部的 .0（1.0 → "1"），保留 1.25/1.5 的小数位。
private fun Float.trimFloat(): String = if (this % 1f == 0f) toInt().toString() else toString()

@Composable
private fun SpeedDialog(current: Float, onPick: (Float) -> Unit, onDismiss: () -> Unit) {
    val c = CbTheme.colors
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("关闭") } },
        title = { Text("默认倍速") },
        text = {
            Column {
                // Each option in PlaybackPreferenceKeys.SPEEDS is converted to a Float and marked
                // selected by exact equality with current, so a stored speed not in that list
                // leaves every radio unselected. The row and the radio both call onPick, so
                // tapping anywhere on the line picks that speed.
                PlaybackPreferenceKeys.SPEEDS.forEach { speed ->
                    val value = speed.toFloat()
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .heightIn(min = 48.dp)
                            .clip(RoundedCornerShape(CbRadius.md))
                            .clickable { onPick(value) },
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start,
                    ) {
                        RadioButton(
                            selected = value == current,
                            onClick = { onPick(value) },
                            colors = RadioButtonDefaults.colors(selectedColor = c.primary),
                        )
                        Text(
                            text = speedLabel(value),
                            color = c.foreground,
                            style = MaterialTheme.typography.bodyLarge,
                        )
                    }
                }
            }
        },
        containerColor = c.card,
    )
}

/**
 * A generic two-button confirmation. destructive only changes the confirm text to the destructive
 * colour. Callers in SettingsRoute clear the dialog key before starting the model action, so the
 * dialog closes at once.
 */
@Composable
private fun ConfirmDialog(
    title: String,
    message: String,
    confirm: String,
    destructive: Boolean = false,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    val c = CbTheme.colors
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onConfirm) { Text(confirm, color = if (destructive) c.destructive else c.primary) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
        title = { Text(title) },
        text = { Text(message) },
        containerColor = c.card,
    )
}

/**
 * Shows a generated logo rather than an image: a gradient square holding the first character of
 * appName. take(1) returns an empty string for an empty name, so nothing breaks.
 */
@Composable
private fun AboutDialog(state: SettingsUiState, onDismiss: () -> Unit) {
    val c = CbTheme.colors
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("确定") } },
        title = null,
        text = {
            Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                Box(
                    Modifier
                        .size(72.dp)
                        .clip(RoundedCornerShape(20.dp))
                        .background(Brush.linearGradient(listOf(c.primary, c.brandSignature))),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = state.appName.take(1),
                        color = c.onPrimary,
                        style = MaterialTheme.typography.headlineSmall,
                    )
                }
                Spacer(Modifier.height(12.dp))
                Text(state.appName, color = c.foreground, style = MaterialTheme.typography.titleLarge)
                Text(
                    text = "v${state.versionName}（${state.versionCode}）",
                    color = c.foregroundSoft,
                    style = MaterialTheme.typography.bodySmall,
                )
                // The channel line appears only when channel is both non-null and non-blank.
                state.channel?.takeIf { it.isNotBlank() }?.let {
                    Text(
                        text = "渠道 $it",
                        color = c.border,
                        style = MaterialTheme.typography.labelSmall,
                        modifier = Modifier.padding(top = 2.dp),
                    )
                }
            }
        },
        containerColor = c.card,
    )
}

/** 「永久地址」弹层：主/备域名 + 官方主站 + 后台动态域名，每行可复制/打开。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun AddressSheet(
    state: SettingsUiState,
    onCopy: (String) -> Unit,
    onOpen: (String) -> Unit,
    onShare: () -> Unit,
    onDismiss: () -> Unit,
) {
    val c = CbTheme.colors
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = c.card,
    ) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp).navigationBarsPadding().padding(bottom = 16.dp)) {
            Text("永久地址", color = c.foreground, style = MaterialTheme.typography.titleLarge)
            Spacer(Modifier.height(4.dp))
            Text(
                text = "请收藏以下地址，主域名打不开时可从这里找回",
                color = c.foregroundSoft,
                style = MaterialTheme.typography.bodySmall,
            )
            Spacer(Modifier.height(12.dp))

            // Rows are collected in a fixed order: permanent, backup, site, then each backend
            // domain, with a fallback label when the domain's name is blank. distinctBy keeps the
            // first of any entries whose normalized form matches. So a backend domain equal to the
            // permanent address is dropped and the earlier label is kept.
            val rows = buildList {
                if (state.links.permanentUrl.isNotBlank()) add("永久地址" to state.links.permanentUrl)
                if (state.links.backupUrl.isNotBlank()) add("备用地址" to state.links.backupUrl)
                if (state.links.siteUrl.isNotBlank()) add("官方主站" to state.links.siteUrl)
                state.domains.forEach { add((it.name.ifBlank { "可用域名" }) to it.url) }
            }.distinctBy { SiteLinks.normalizeDomain(it.second) }

            // The spinner shows whenever no rows exist, for example while loadDomains has not yet
            // produced domains and every static link is blank. Once rows appear, the spinner goes
            // away on the next recomposition.
            if (rows.isEmpty()) {
                Box(Modifier.fillMaxWidth().height(80.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(Modifier.size(24.dp), color = c.primary, strokeWidth = 2.dp)
                }
            }
            rows.forEach { (label, raw) ->
                val url = SiteLinks.normalizeDomain(raw)
                // Tapping the row opens the address. The trailing IconButton handles its own click
                // and copies instead, so copying does not also open the link.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp)
                        .clip(RoundedCornerShape(CbRadius.lg))
                        .background(c.muted)
                        .clickable { onOpen(url) }
                        .padding(start = 14.dp, end = 0.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(Modifier.weight(1f).padding(vertical = 10.dp)) {
                        Text(text = label, color = c.foregroundSoft, style = MaterialTheme.typography.labelMedium)
                        Text(
                            text = url,
                            color = c.primary,
                            style = MaterialTheme.typography.bodyMedium,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                    IconButton(onClick = { onCopy(url) }, modifier = Modifier.size(48.dp)) {
                        AddressCopyIcon(c)
                    }
                }
            }
            Spacer(Modifier.height(16.dp))
            CbPrimaryButton(text = "分享给朋友", onClick = onShare, modifier = Modifier.fillMaxWidth())
        }
    }
}

/**
 * Puts the text on the clipboard as plain text labelled "url" and confirms with a short toast,
 * since the copy itself gives no visible feedback.
 */
private fun Context.copy(text: String) {
    val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    cm.setPrimaryClip(ClipData.newPlainText("url", text))
    Toast.makeText(this, "已复制", Toast.LENGTH_SHORT).show()
}

/**
 * Wraps a plain-text SEND intent in a chooser. FLAG_ACTIVITY_NEW_TASK lets startActivity succeed
 * even when this context is not an Activity.
 */
private fun Context.shareText(text: String) {
    val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
    startActivity(Intent.createChooser(send, "分享到").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

@Preview(showBackground = true)
@Composable
private fun SettingsPreview() {
    // Relies on SettingsUiState and SettingsActions both being constructible with no arguments, so
    // the screen can render with default values and no-op callbacks.
    WeltaViaTheme { SettingsScreen(state = SettingsUiState(), actions = SettingsActions()) }
}
