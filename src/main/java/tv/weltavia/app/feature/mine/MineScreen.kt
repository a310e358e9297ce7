/*
 * Renders the signed-in or guest "mine" page in Compose and wires it to MineViewModel. MineRoute
 * collects the view model's state with lifecycle awareness, calls onResume on each resume, and
 * keeps two local flags that open a logout confirmation or a credential QR dialog. MineScreen is
 * stateless: it always draws the header, the stats card and the menu groups, and between them one
 * body chosen from the login, error, blank and loading fields. Each rail item reports clicks and
 * exposures through the tracking helpers before it navigates. The credential dialog fetches a
 * string through a suspend loader, encodes it as a QR bitmap off the main thread, and shows a
 * spinner, the image or an error message.
 */
package tv.weltavia.app.feature.mine

import android.graphics.Bitmap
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
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.weltavia.app.core.designsystem.theme.CbRadius
import tv.weltavia.app.core.designsystem.theme.CbTheme
import tv.weltavia.app.core.designsystem.theme.WeltaViaTheme
import tv.weltavia.app.core.model.HistoryCard
import tv.weltavia.app.core.model.MediaCard
import tv.weltavia.app.core.model.WatchInfo
import tv.weltavia.app.core.navigation.AppNavigator
import tv.weltavia.app.core.navigation.MineListType
import tv.weltavia.app.core.navigation.Routes
import tv.weltavia.app.core.tracking.TrackItem
import tv.weltavia.app.core.tracking.compose.rememberExposureRegistry
import tv.weltavia.app.core.tracking.compose.rememberTracker
import tv.weltavia.app.core.tracking.compose.trackItemExposure
import tv.weltavia.app.core.tracking.itemClick

/**
 * Page and section labels; the TrackItem calls in Rails pass the same literal values, "mine",
 * "continue" and "list".
 */
const val PAGE_KEY_MINE = "mine"
const val PAGE_KEY_MINE_LIST = "mine-type"
const val SECTION_CONTINUE = "continue"
const val SECTION_LIST = "list"

@Composable
fun MineRoute(
    navigator: AppNavigator,
    viewModel: MineViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so the
    // screen keeps its last state while stopped.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // The effect is keyed on viewModel, so onResume runs on every ON_RESUME, including the first
    // one after entering composition. onPauseOrDispose must be supplied by the API, and there is
    // nothing to undo here.
    LifecycleResumeEffect(viewModel) {
        viewModel.onResume()
        onPauseOrDispose {}
    }
    // These flags use plain remember rather than rememberSaveable, so an open dialog is not
    // restored after the activity is recreated.
    var logoutOpen by remember { mutableStateOf(false) }
    var baiduOpen by remember { mutableStateOf(false) }
    // The logout and credential actions only flip local flags. The dialogs are emitted after
    // MineScreen, so they draw on top of it.
    MineScreen(
        state = state,
        actions = MineActions(
            login = navigator::requireLogin,
            open = navigator::navigate,
            openLink = navigator::openLink,
            logout = { logoutOpen = true },
            credential = { baiduOpen = true },
        ),
    )
    // Confirm clears the flag before it calls viewModel.logout(). Cancel, back and an outside tap
    // only close the dialog.
    if (logoutOpen) {
        AlertDialog(
            onDismissRequest = { logoutOpen = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        logoutOpen = false
                        viewModel.logout()
                    },
                ) { Text(stringResource(R.string.mine_logout_confirm)) }
            },
            dismissButton = {
                TextButton(onClick = { logoutOpen = false }) {
                    Text(stringResource(R.string.mine_logout_cancel))
                }
            },
            title = { Text(stringResource(R.string.mine_logout_title)) },
            text = { Text(stringResource(R.string.mine_logout_message)) },
            containerColor = CbTheme.colors.card,
        )
    }
    // The dialog leaves composition when the flag is cleared, which drops its remembered bitmap
    // and error and cancels its loader. Each reopening therefore calls loadCredential again.
    if (baiduOpen) {
        CredentialDialog(viewModel::loadCredential, onDismiss = { baiduOpen = false })
    }
}

@Composable
fun MineScreen(state: MineUiState, actions: MineActions) {
    // MineScreen reads only state and calls only actions, which lets the previews drive it with
    // fake data and default actions.
    val p = state.profile
    Column(
        modifier = Modifier.fillMaxSize().background(CbTheme.colors.background)
            .verticalScroll(rememberScrollState()),
    ) {
        MineHeader(state, actions)
        // stats 卡上移 28dp。
        StatsCard(state, Modifier.offset(y = (-28).dp))
        // This offset of -20dp closes 20 of the 28dp gap left by the stats card, so the body
        // starts 8dp below the card's visible bottom.
        Column(modifier = Modifier.offset(y = (-20).dp)) {
            val err = state.error
            // The login check comes first, so a guest never sees the error text or the fresh-user
            // card. Among signed-in states, an error replaces the body only when nothing is loaded
            // (isBlank). If stale data exists alongside an error, Rails still shows that data.
            if (!p.loggedIn) {
                // 未登录：有本地播放记录则展示，无记录引导登录。
                if (state.localContinue.isNotEmpty()) {
                    GuestLocalContinue(state.localContinue, actions)
                } else {
                    GuestContinueCard(actions.login)
                }
            } else if (err != null && state.isBlank) {
                Text(
                    err, color = CbTheme.colors.foregroundSoft,
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
                )
            } else if (state.isBlank && !state.loading) {
                // A blank, signed-in state gets the fresh-user card only after loading ends. A
                // blank state that is still loading falls through to Rails, which then draws its
                // spinner.
                FreshUserCard({ actions.open("home") })
            } else {
                Rails(state, actions)
            }
            Spacer(Modifier.height(8.dp))
            // The menu groups appear under every one of the four bodies, for guests and signed-in
            // users alike.
            MenuGroups(state, actions)
            Spacer(Modifier.height(32.dp))
        }
    }
}

// Gradient header with the notification and settings buttons and the profile row.
@Composable
private fun MineHeader(state: MineUiState, actions: MineActions) {
    val colors = CbTheme.colors
    val profile = state.profile

    // The gradient ends in the page background colour, so the header fades into the content below.
    // The glow circle is placed before the Column, which draws it underneath the buttons and the
    // profile row.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                Brush.verticalGradient(
                    listOf(
                        colors.brandSignature,
                        colors.brandSignature.copy(alpha = 0.55f),
                        colors.background,
                    ),
                ),
            ),
    ) {
        // Decorative glow circle.
        Box(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .offset(x = 60.dp, y = (-40).dp)
                .size(220.dp)
                .clip(CircleShape)
                .background(
                    Brush.radialGradient(
                        listOf(colors.primary.copy(alpha = 0.35f), Color.Transparent),
                    ),
                ),
        )

        // The 44dp bottom padding leaves room for the stats card, which is pulled 28dp up into the
        // header.
        Column(modifier = Modifier.statusBarsPadding().padding(bottom = 44.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 0.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top,
            ) {
                IconButton(
                    onClick = { if (profile.loggedIn) actions.open("notifications") else actions.login() },
                    modifier = Modifier.size(48.dp),
                ) {
                    BadgedBox(
                        badge = {
                            val total = state.unread +
                                (if (state.profile.loggedIn) state.feedbackUnread else 0)
                            if (total > 0) {
                                Badge(containerColor = colors.brandHot) {
                                    // Totals above 99 are capped in the text, so 120 displays as
                                    // "99+".
                                    Text(if (total > 99) "99+" else "$total")
                                }
                            }
                        },
                    ) { Icon(Icons.Outlined.Notifications, "通知", tint = Color.White) }
                }
                IconButton(
                    onClick = { actions.open("settings") },
                    modifier = Modifier.size(48.dp),
                ) { Icon(Icons.Outlined.Settings, "设置", tint = Color.White.copy(alpha = 0.85f)) }
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .let { if (!profile.loggedIn) it.clickable(onClick = actions.login) else it }
                    .padding(horizontal = 20.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Avatar(
                    imageUrl = profile.avatar,
                    name = if (profile.loggedIn) (profile.nickname.ifEmpty { profile.loginName }) else "",
                    size = 68.dp,
                )
                Spacer(Modifier.width(16.dp))
                Column(modifier = Modifier.weight(1f)) {
                    if (profile.loggedIn) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                text = profile.nickname.ifEmpty { profile.loginName.ifEmpty { "剧友" } },
                                style = MaterialTheme.typography.headlineSmall,
                                color = Color.White,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                modifier = Modifier.weight(1f),
                            )
                            if (profile.isVip) {
                                Spacer(Modifier.width(8.dp))
                                Text(
                                    "VIP",
                                    color = colors.onPrimary,
                                    style = MaterialTheme.typography.labelSmall,
                                    fontWeight = FontWeight.Bold,
                                    modifier = Modifier
                                        .clip(RoundedCornerShape(4.dp))
                                        .background(colors.brandHot)
                                        .padding(horizontal = 6.dp, vertical = 1.dp),
                                )
                            }
                        }
                        Spacer(Modifier.height(4.dp))
                        Text(
                            text = if (profile.loginName.isNotEmpty())
                                "账号：${profile.loginName}" else "ID：${profile.userId}",
                            style = MaterialTheme.typography.bodySmall,
                            color = Color.White.copy(alpha = 0.75f),
                        )
                    } else {
                        Text(
                            "登录 / 注册",
                            style = MaterialTheme.typography.headlineSmall,
                            color = Color.White,
                        )
                        Spacer(Modifier.height(4.dp))
                        Text(
                            "登录后追剧更新提醒、观看记录多端同步",
                            style = MaterialTheme.typography.bodySmall,
                            color = Color.White.copy(alpha = 0.75f),
                        )
                    }
                }
                if (!profile.loggedIn) {
                    Text(
                        "去登录",
                        style = MaterialTheme.typography.labelLarge,
                        color = colors.onPrimary,
                        modifier = Modifier
                            .clip(RoundedCornerShape(50))
                            .background(colors.primary)
                            .padding(horizontal = 16.dp, vertical = 8.dp),
                    )
                }
            }
        }
    }
}

@Composable
internal fun Stat(label: String, value: Int?, modifier: Modifier) {
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            text = value?.toString() ?: "--",
            color = if (value != null) CbTheme.colors.foreground else CbTheme.colors.foregroundSoft,
            style = MaterialTheme.typography.headlineSmall.copy(
                fontSize = 24.sp,
                fontWeight = FontWeight.Black,
                lineHeight = 30.sp,
            ),
        )
        Spacer(Modifier.height(2.dp))
        Text(
            text = label,
            color = CbTheme.colors.foregroundSoft,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

@Composable
private fun GuestContinueCard(onClick: () -> Unit) {
    val colors = CbTheme.colors
    // The whole card is one click target. The trailing "登录" text is only a label and has no
    // handler of its own.
    Row(
        Modifier
            .padding(horizontal = CbTheme.spacing.pageHorizontal, vertical = 4.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(CbRadius.xl))
            .background(Brush.horizontalGradient(listOf(colors.secondary, colors.card)))
            .clickable(onClick = onClick)
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Box(
            Modifier
                .size(44.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(colors.primary.copy(alpha = 0.16f)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.Outlined.History, contentDescription = null, tint = colors.primary)
        }
        Spacer(Modifier.width(12.dp))
        Column(
            Modifier.weight(1f),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "继续观看",
                color = colors.foreground,
                style = MaterialTheme.typography.titleSmall,
            )
            Text(
                text = "登录后同步观看记录，换设备也能接着看",
                color = colors.foregroundSoft,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        Text(
            text = "登录",
            color = colors.primary,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

@Composable
private fun Rails(state: MineUiState, actions: MineActions) {
    // tracker and registry are shared by all four rails, so every item's clicks and exposures go
    // through the same instances.
    val tracker = rememberTracker()
    // Exposure records are scoped to the signed-in user.
    val registry = rememberExposureRegistry(state.profile.userId)
    // Each of the four rails, with its header, is drawn only when its list is non-empty, so an
    // empty category leaves no gap.
    if (state.continueList.isNotEmpty()) {
        // remember(actions) keeps the same header lambda across recompositions until actions
        // changes.
        RailHeader("继续观看", "接着上次的进度", remember(actions) { { actions.open(Routes.mineList(MineListType.Continue)) } })
        // Item keys add a per-rail prefix to the id, so id 7 becomes "c7" here and "f7", "h7" or
        // "l7" in the other rails.
        Rail(state.continueList, key = remember { { h: HistoryCard -> "c${h.id}" } }) { h ->
            val item = TrackItem(h.id, h.title, "mine", "continue")
            // The click is tracked before navigating. Continue items open detailWithPlay with the
            // saved episode, while history items open the plain detail route with the episode id.
            val click = remember(tracker, actions, item, h) { { tracker.itemClick(item); actions.open(Routes.detailWithPlay(h.id, h.watch.episodeId)) } }
            ContinueCard(h, onClick = click, modifier = Modifier.trackItemExposure(tracker, registry, item))
        }
    }
    if (state.favorites.isNotEmpty()) {
        // The subtitle appears only when stats and counts are both present. For example, favorite
        // = 12 gives "12 部", and missing stats give no subtitle.
        RailHeader("我的追剧", state.stats?.counts?.let { "${it.favorite} 部" }, remember(actions) { { actions.open(Routes.mineList(MineListType.Favorite)) } })
        Rail(state.favorites, key = remember { { m: MediaCard -> "f${m.id}" } }) { m ->
            val item = TrackItem(m.id, m.title, "mine", "list")
            val click = remember(tracker, actions, item, m) { { tracker.itemClick(item); actions.open(Routes.detail(m.id)) } }
            PosterCard(m, onClick = click, modifier = Modifier.trackItemExposure(tracker, registry, item))
        }
    }
    if (state.history.isNotEmpty()) {
        RailHeader("观看历史", null, onClick = remember(actions) { { actions.open(Routes.mineList(MineListType.History)) } })
        Rail(state.history, key = remember { { h: HistoryCard -> "h${h.id}" } }) { h ->
            val item = TrackItem(h.id, h.title, "mine", "list")
            val click = remember(tracker, actions, item, h) { { tracker.itemClick(item); actions.open(Routes.detail(h.id, h.watch.episodeId)) } }
            // History cards are converted to MediaCard so they can reuse PosterCard. They add a
            // progress value from the watch info and use the episode name as the subtitle.
            PosterCard(h.toMediaCard(), onClick = click, modifier = Modifier.trackItemExposure(tracker, registry, item), progress = MineFormat.progress(h.watch), subtitle = h.watch.episodeName)
        }
    }
    if (state.loves.isNotEmpty()) {
        RailHeader("我的点赞", null, onClick = remember(actions) { { actions.open(Routes.mineList(MineListType.Love)) } })
        Rail(state.loves, key = remember { { m: MediaCard -> "l${m.id}" } }) { m ->
            val item = TrackItem(m.id, m.title, "mine", "list")
            val click = remember(tracker, actions, item, m) { { tracker.itemClick(item); actions.open(Routes.detail(m.id)) } }
            PosterCard(m, onClick = click, modifier = Modifier.trackItemExposure(tracker, registry, item))
        }
    }
    // The spinner appears only while loading with nothing to show. When any rail already has
    // items, refreshing keeps that content without a spinner.
    if (state.loading && state.isBlank) {
        Box(Modifier.fillMaxWidth().height(120.dp), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(Modifier.size(28.dp), color = CbTheme.colors.primary, strokeWidth = 2.dp)
        }
    }
}

/**
 * 把凭证字符串渲染成二维码 Bitmap(纯本地 ZXing,可在后台线程跑)。
 */
private fun credentialBitmapFor(milliToken: String): Bitmap {
    // The "milli:" prefix is encoded together with the token, so the code is only meant to be read
    // by the matching credential login scanner.
    val payload = "milli:$milliToken"
    val n = 512
    // The request asks for 512×512 pixels with a 1-module quiet zone, and ZXing scales the modules
    // to fill that size.
    val matrix = QRCodeWriter().encode(
        payload, BarcodeFormat.QR_CODE, n, n,
        mapOf(EncodeHintType.MARGIN to 1)
    )
    // The array is row-major, so pixel (x, y) sits at y * 512 + x. For example, (3, 2) lands at
    // index 1027. Set modules become opaque black and all others opaque white.
    val pixels = IntArray(n * n)
    for (y in 0 until n) {
        val offset = y * n
        for (x in 0 until n) {
            pixels[offset + x] = if (matrix[x, y]) 0xFF000000.toInt() else 0xFFFFFFFF.toInt()
        }
    }
    // This createBitmap overload copies the colour array into an immutable ARGB_8888 bitmap.
    return Bitmap.createBitmap(pixels, n, n, Bitmap.Config.ARGB_8888)
}

/**
 * 凭证二维码弹窗:加载凭证字符串并渲染成二维码,失败时显示原因。
 *
 * @param load 拿凭证字符串的 suspend;返回 Result<字符串>。
 * @param onDismiss 关弹窗。
 */
@Composable
private fun CredentialDialog(
    load: suspend () -> Result<String>,
    onDismiss: () -> Unit,
) {
    val ctx = LocalContext.current
    // Both fields null means loading. Only one of them is ever assigned per load, and the when
    // block below relies on that.
    var bmp by remember { mutableStateOf<Bitmap?>(null) }
    var err by remember { mutableStateOf<String?>(null) }

    // Keyed on Unit, the load runs once for each time the dialog enters composition. The QR
    // encoding moves to Dispatchers.Default, and the result is assigned back on the composition's
    // context. A failure without a message falls back to a generic text.
    LaunchedEffect(Unit) {
        load().onSuccess { credential ->
            bmp = withContext(Dispatchers.Default) { credentialBitmapFor(credential) }
        }.onFailure { e ->
            err = e.message ?: "获取失败"
        }
    }

    // 仍在加载时关闭,提示用户已取消
    val closeSafely = remember(onDismiss, ctx) {
        {
            // onDismiss runs first, but the captured state is still readable. The toast appears
            // only when neither a bitmap nor an error has arrived yet.
            onDismiss()
            if (bmp == null && err == null) Toast.makeText(ctx, "已取消", Toast.LENGTH_SHORT).show()
        }
    }

    // Back and an outside tap call onDismiss directly, so only the close button can show the
    // cancel toast.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(
                text = "账号凭证",
                fontWeight = FontWeight.SemiBold,
                color = CbTheme.colors.foregroundStrong
            )
        },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Box(
                    modifier = Modifier
                        .size(220.dp)
                        .clip(RoundedCornerShape(CbRadius.lg))
                        .background(Color.White),
                    contentAlignment = Alignment.Center
                ) {
                    // The branch order is bitmap, then error, then spinner, which matches the
                    // single outcome written by the loader.
                    when {
                        bmp != null -> androidx.compose.foundation.Image(
                            bitmap = bmp!!.asImageBitmap(),
                            contentDescription = "账号凭证二维码",
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(10.dp)
                        )
                        err != null -> Text(
                            text = err!!,
                            color = Color.DarkGray,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.padding(16.dp)
                        )
                        else -> CircularProgressIndicator(
                            modifier = Modifier.size(28.dp),
                            color = CbTheme.colors.brandSignature
                        )
                    }
                }
                Spacer(modifier = Modifier.height(12.dp))
                Text(
                    text = "在新设备的登录页选择「账号凭证登录」扫描此码即可登录。凭证等同于密码，请勿截图分享给他人。",
                    color = CbTheme.colors.foregroundSoft,
                    style = androidx.compose.material3.MaterialTheme.typography.bodySmall
                )
            }
        },
        confirmButton = {
            TextButton(onClick = closeSafely) { Text("关闭") }
        },
        containerColor = CbTheme.colors.card
    )
}

/**
 * The previews render on a 1920×1080 dp canvas with default-constructed MineActions, so no
 * navigator or view model is needed.
 */
@Preview(name = "我 · 已登录", showBackground = true, widthDp = 1920, heightDp = 1080)
@Composable
private fun MineLoggedInPreview() {
    WeltaViaTheme { MineScreen(MineFakes.loggedIn, MineActions()) }
}

@Preview(name = "我 · 未登录", showBackground = true, widthDp = 1920, heightDp = 1080)
@Composable
private fun MineGuestPreview() {
    // This preview passes the default state. Which MineScreen branch appears follows from the
    // default profile's loggedIn flag and the default localContinue list.
    WeltaViaTheme { MineScreen(MineUiState(), MineActions()) }
}

@Preview(name = "我 · 未登录 + 本地观看记录", showBackground = true, widthDp = 1920, heightDp = 1080)
@Composable
private fun MineGuestLocalPreview() {
    WeltaViaTheme {
        // The state is built directly with no user and a filled local history, so the guest
        // layout with local records shows without loading anything.
        MineScreen(
            MineUiState(
                localContinue = listOf(
                    HistoryCard(1, "GH·370", watch = WatchInfo(episodeName = "⠶ 22:14", progressSeconds = 62, durationSeconds = 100)),
                    HistoryCard(2, "5PM 观察", watch = WatchInfo(episodeName = "⠶ 周二")),
                    HistoryCard(3, "逃出白银", watch = WatchInfo(episodeName = "⠶ 3 天前")),
                    HistoryCard(4, "太空人生", watch = WatchInfo(episodeName = "⠶ 1 周前", progressSeconds = 18, durationSeconds = 100)),
                    HistoryCard(5, "玩偶收藏", watch = WatchInfo(episodeName = "⠶ 10 天前")),
                    HistoryCard(6, "暗室镜记", watch = WatchInfo(episodeName = "⠶ 上月")),
                ),
            ),
            MineActions(),
        )
    }
}
