/*
 * Builds the sign-in screen and connects it to LoginViewModel, with two ways in: username and
 * password, or a credential QR code that is scanned or read from a gallery image. LoginRoute
 * collects the view model's state and its one-shot events, and keeps two pieces of local state:
 * whether the scanner overlay is showing and whether a gallery image is being decoded. It passes
 * these down to the stateless LoginScreen as plain values and callbacks. Every credential, from
 * the camera or from a picked image, ends in submitCredential. Only a Success event leaves the
 * screen through onDone. On the gallery path, the scanner closes before decoding starts, and the
 * decoding flag is always cleared at the end.
 */
package tv.weltavia.app.feature.auth

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.PhotoLibrary
import androidx.compose.material.icons.outlined.QrCodeScanner
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.weltavia.app.core.data.session.ExpireReason
import tv.weltavia.app.core.designsystem.component.CbPrimaryButton
import tv.weltavia.app.core.designsystem.theme.CbRadius
import tv.weltavia.app.core.designsystem.theme.CbTheme
import tv.weltavia.app.core.designsystem.theme.WeltaViaTheme

/**
 * 登录 / 注册页：账号密码与账号凭证两种登录方式。
 *
 * 会话失效时由 [LoginUiState.expireReason] 在顶部横幅说明原因。
 */
@Composable
fun LoginRoute(
    onDone: () -> Unit,
    viewModel: LoginViewModel = hiltViewModel(),
) {
    // Collects with lifecycle awareness, so the state flow is not read while the screen is below
    // STARTED. Each new LoginUiState recomposes the whole screen.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // 扫码层是否显示；跨配置变更保留。
    var scanning by rememberSaveable { mutableStateOf(false) }
    // Plain remember, unlike scanning, so a configuration change resets it to false. It is true
    // from the moment a URI is picked until recognizeFromGallery returns. It is ORed with
    // state.submitting to lock the credential panel.
    var recognizing by remember { mutableStateOf(false) }

    // Keyed on the view model instance, so the collector starts once and restarts only if a
    // different view model is supplied. It runs only while LoginRoute is in composition, so events
    // sent after that point are not handled here.
    LaunchedEffect(viewModel) {
        viewModel.events.collect { event ->
            when (event) {
                // Only Success closes the screen.
                LoginEvent.Success -> onDone()
                is LoginEvent.Toast -> Toast.makeText(context, event.message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    // 「从相册选择凭证图片」= 系统照片选择器，仅选图片。
    val picker = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia(),
    ) { uri ->
        if (uri != null) {
            // Set synchronously in the picker callback, before the coroutine starts, so the
            // credential panel disables on the very next frame. A null URI means the picker was
            // cancelled, and then neither flag changes.
            recognizing = true
            // Setters are passed as lambdas so the suspend function can write Compose state it
            // cannot reference directly. The scope belongs to this composition, so leaving the
            // screen cancels decoding, and the finally block still clears the flag.
            scope.launch { recognizeFromGallery(context, viewModel, uri, { recognizing = it }, { scanning = false }) }
        }
    }

    // onClose and a successful login both call onDone, so closing the screen by hand and finishing
    // sign-in exit the same way.
    LoginScreen(
        state = state,
        recognizing = recognizing,
        onClose = onDone,
        onMode = viewModel::setMode,
        onUsername = viewModel::setUsername,
        onPassword = viewModel::setPassword,
        onRemember = viewModel::setRemember,
        onSubmit = viewModel::submitPassword,
        onScan = { scanning = true },
        onPickImage = {
            picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        },
        onDismissNotice = viewModel::dismissNotice,
    )

    // Composed after LoginScreen inside the same parent, so the overlay is drawn on top of the
    // form. Its own image button uses the same picker, and recognizeFromGallery then closes the
    // overlay through closeScanner.
    if (scanning) {
        QrScannerOverlay(
            onScanned = { raw ->
                // 先撤掉扫描页，再把凭证交给 VM。
                scanning = false
                viewModel.submitCredential(raw)
            },
            onPickImage = {
                picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
            },
            onClose = { scanning = false },
        )
    }
}

/**
 * 从相册图片识别凭证二维码：先撤掉扫码层，在 IO 线程解码图片，再把文本交给 VM。
 * 图片里没有可读的二维码时按空文本提交，由 VM 提示「未识别到有效的账号凭证」。
 * 无论结果如何，最后都清掉识别中标记。
 */
private suspend fun recognizeFromGallery(
    context: Context,
    viewModel: LoginViewModel,
    uri: Uri,
    setRecognizing: (Boolean) -> Unit,
    closeScanner: () -> Unit,
) {
    try {
        // Runs before the decode starts, so the overlay is gone while the image is read. This
        // matters when the image was picked from inside the overlay.
        closeScanner()
        // Decoding runs on the IO dispatcher because it reads the image through the content
        // resolver behind the URI. A null result, meaning no readable code, becomes an empty
        // string on the next line.
        val text = withContext(Dispatchers.IO) { QrDecoder.decodeImage(context, uri) }
        viewModel.submitCredential(text.orEmpty())
    } finally {
        // Runs on success, on an exception from the decoder and on cancellation. An exception is
        // not caught here and still reaches the launching scope.
        setRecognizing(false)
    }
}

/**
 * Stateless apart from its scroll state. Everything it shows comes from state and recognizing, and
 * every change goes out through a callback, which is why the preview can drive it with copy().
 */
@Composable
@Suppress("LongParameterList")
fun LoginScreen(
    state: LoginUiState,
    recognizing: Boolean,
    onClose: () -> Unit,
    onMode: (LoginMode) -> Unit,
    onUsername: (String) -> Unit,
    onPassword: (String) -> Unit,
    onRemember: (Boolean) -> Unit,
    onSubmit: () -> Unit,
    onScan: () -> Unit,
    onPickImage: () -> Unit,
    onDismissNotice: () -> Unit,
) {
    val colors = CbTheme.colors
    // Two background layers stack up. First the solid background colour, then a vertical gradient
    // from brandSignature at 45% alpha at the top to transparent at 45% of the height, so the
    // lower part shows only the solid colour.
    Box(
        Modifier
            .fillMaxSize()
            .background(colors.background)
            .background(
                Brush.verticalGradient(
                    0f to colors.brandSignature.copy(alpha = 0.45f),
                    0.45f to Color.Transparent,
                ),
            ),
    ) {
        // 内容可滚动：软键盘弹出时底部按钮仍能滚到视野内。
        Column(
            Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
                .imePadding()
                .verticalScroll(rememberScrollState()),
        ) {
            Row(Modifier.fillMaxWidth().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onClose, modifier = Modifier.size(48.dp)) {
                    Icon(Icons.Filled.Close, contentDescription = "关闭", tint = colors.foreground)
                }
            }
            // The let is still needed inside. While the banner animates out, expireReason is
            // already null, so the content lambda emits nothing during the exit. Dismissing goes
            // through onDismissNotice, which the route wires to dismissNotice.
            AnimatedVisibility(visible = state.expireReason != null) {
                state.expireReason?.let { ExpireBanner(it, onDismissNotice) }
            }
            Column(Modifier.fillMaxWidth().padding(horizontal = 28.dp)) {
                Spacer(Modifier.height(20.dp))
                Text(
                    text = "欢迎来到",
                    color = colors.foregroundSoft,
                    style = MaterialTheme.typography.titleMedium,
                )
                Spacer(Modifier.height(4.dp))
                // 应用名只取「·」之前的部分。
                val productName = LocalContext.current.applicationInfo
                    .loadLabel(LocalContext.current.packageManager)
                    .toString()
                    .substringBefore('·')
                // substringBefore returns the whole label when it contains no '·'. For example,
                // "A·B" shows "A" and "AB" shows "AB". The label is looked up again on every
                // recomposition.
                Text(
                    text = productName,
                    color = colors.foreground,
                    style = MaterialTheme.typography.headlineSmall.copy(
                        fontSize = 30.sp,
                        fontWeight = FontWeight.Black,
                        lineHeight = 38.sp,
                    ),
                )
                Spacer(Modifier.height(6.dp))
                Text(
                    text = "登录后追剧、观看记录多端同步",
                    color = colors.foregroundSoft,
                    style = MaterialTheme.typography.bodyMedium,
                )
                Spacer(Modifier.height(28.dp))
                // The tab row and the animated content below both read state.mode, so a tap on a
                // tab calls onMode, and the form only switches once the view model publishes the
                // new mode.
                ModeSwitch(state.mode, onMode)
                Spacer(Modifier.height(24.dp))
                // Cross-fades whenever state.mode changes. The when uses the lambda's mode
                // parameter, not state.mode, so the outgoing form keeps drawing its old content
                // while it fades out.
                AnimatedContent(
                    targetState = state.mode,
                    transitionSpec = { fadeIn() togetherWith fadeOut() },
                    label = "mode",
                ) { mode ->
                    when (mode) {
                        LoginMode.Password -> PasswordForm(state, onUsername, onPassword, onSubmit)
                        // The panel is disabled both while the view model is submitting and while
                        // a gallery image is still being decoded, so a second credential cannot be
                        // started during either step.
                        LoginMode.Credential -> CredentialPanel(state.submitting || recognizing, onScan, onPickImage)
                    }
                }
                // Both modes use the same state.remember flag. Only the label changes with the
                // mode.
                Spacer(Modifier.height(12.dp))
                // 两种方式都显示「记住」复选框。
                RememberRow(
                    checked = state.remember,
                    onCheckedChange = onRemember,
                    label = if (state.mode == LoginMode.Password) {
                        "记住账号和密码"
                    } else {
                        "记住账号凭证"
                    },
                )
                Spacer(Modifier.height(8.dp))
                // The info hint also changes with the mode. The password text says that unknown
                // usernames create an account, which matches the "登录 / 注册" button label.
                Row(verticalAlignment = Alignment.Top) {
                    Icon(
                        Icons.Outlined.Info,
                        contentDescription = null,
                        modifier = Modifier
                            .size(14.dp)
                            .padding(top = 2.dp),
                        tint = colors.foregroundSoft,
                    )
                    Spacer(Modifier.width(6.dp))
                    Text(
                        text = if (state.mode == LoginMode.Password) {
                            "未注册的用户名将自动创建账号。勾选「记住」后，登录状态失效时会自动为你重新登录。"
                        } else {
                            "账号凭证可在已登录设备的「我的 › 账号凭证」中查看或保存，等同于密码，请勿泄露给他人。"
                        },
                        color = colors.foregroundSoft,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                Spacer(Modifier.height(32.dp))
            }
        }
    }
}

/** 会话失效的原因横幅；被其他设备挤下线时补一行说明。 */
@Composable
private fun ExpireBanner(reason: ExpireReason, onDismiss: () -> Unit) {
    val colors = CbTheme.colors
    // Only KickedByOtherDevice adds the second explanatory line. Every other reason shows just its
    // message.
    val kicked = reason == ExpireReason.KickedByOtherDevice
    Row(
        Modifier
            .padding(horizontal = 16.dp, vertical = 4.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(CbRadius.lg))
            .background(colors.brandHot.copy(alpha = 0.14f))
            .border(1.dp, colors.brandHot.copy(alpha = 0.4f), RoundedCornerShape(CbRadius.lg))
            .padding(start = 14.dp, top = 6.dp, end = 2.dp, bottom = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            Icons.Outlined.WarningAmber,
            contentDescription = null,
            tint = colors.brandHot,
            modifier = Modifier.size(20.dp),
        )
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(
                reason.message,
                color = colors.foreground,
                style = MaterialTheme.typography.titleSmall,
            )
            if (kicked) {
                Text(
                    "同一账号同时只能在一台设备保持登录",
                    color = colors.foregroundSoft,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        // Keeps a 48dp touch target even though the icon is drawn at 18dp.
        IconButton(onClick = onDismiss, modifier = Modifier.size(48.dp)) {
            Icon(
                Icons.Filled.Close,
                contentDescription = "关闭提示",
                tint = colors.foregroundSoft,
                modifier = Modifier.size(18.dp),
            )
        }
    }
}

@Composable
private fun ModeSwitch(mode: LoginMode, onMode: (LoginMode) -> Unit) {
    val colors = CbTheme.colors
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(CbRadius.lg))
            .background(colors.muted)
            .padding(4.dp),
    ) {
        // One tab for each LoginMode entry, in declaration order, with equal widths from
        // weight(1f). A new mode adds a tab here automatically, but the when over mode in
        // LoginScreen also has to handle it.
        LoginMode.entries.forEach { item ->
            val selected = item == mode
            Box(
                Modifier
                    .weight(1f)
                    .heightIn(min = 44.dp)
                    .clip(RoundedCornerShape(CbRadius.md))
                    .background(if (selected) colors.card else Color.Transparent)
                    .then(
                        if (selected) {
                            // Only the selected tab gets an outline. For the others, the bare
                            // Modifier makes then() add nothing.
                            Modifier.border(1.dp, colors.primary.copy(alpha = 0.7f), RoundedCornerShape(CbRadius.md))
                        } else {
                            Modifier
                        },
                    )
                    .clickable { onMode(item) },
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    item.label,
                    color = if (selected) colors.foreground else colors.foregroundSoft,
                    style = MaterialTheme.typography.titleSmall,
                )
            }
        }
    }
}

@Composable
private fun PasswordForm(
    state: LoginUiState,
    onUsername: (String) -> Unit,
    onPassword: (String) -> Unit,
    onSubmit: () -> Unit,
) {
    // Clearing focus hides the soft keyboard. The submit lambda that uses it is shared by the IME
    // Done action and the button, so both paths close the keyboard before onSubmit runs.
    val focus = LocalFocusManager.current
    // Saveable, so the password visibility survives rotation. It lives only in this form and is
    // not part of LoginUiState.
    var showPass by rememberSaveable { mutableStateOf(false) }
    // 收起键盘再提交。
    val submit = { focus.clearFocus(); onSubmit() }
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        CbTextField(
            value = state.username,
            onValueChange = onUsername,
            label = "用户名（2-11 位）",
            leadingIcon = Icons.Outlined.Person,
            error = state.usernameError,
            options = KeyboardOptions(keyboardType = KeyboardType.Ascii, imeAction = ImeAction.Next),
            trailingIcon = if (state.username.isNotEmpty()) {
                {
                    // Clearing sends "" through the same onUsername path as typing, so any
                    // validation the view model applies to input also runs on the cleared value.
                    IconButton(onClick = { onUsername("") }) {
                        Icon(Icons.Filled.Close, contentDescription = "清除", tint = CbTheme.colors.foregroundSoft, modifier = Modifier.size(18.dp))
                    }
                }
            } else {
                // Passing null removes the trailing slot, so an empty field shows no clear button.
                null
            },
        )
        // The Done action submits, and the eye button swaps between PasswordVisualTransformation
        // and no transformation. Only the display changes; the value passed to onPassword stays
        // the same.
        CbTextField(
            value = state.password,
            onValueChange = onPassword,
            label = "密码（6-20 位）",
            leadingIcon = Icons.Outlined.Lock,
            error = state.passwordError,
            options = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
            actions = KeyboardActions(onDone = { submit() }),
            transformation = if (showPass) VisualTransformation.None else PasswordVisualTransformation(),
            trailingIcon = {
                IconButton(onClick = { showPass = !showPass }) {
                    Icon(
                        if (showPass) Icons.Outlined.VisibilityOff else Icons.Outlined.Visibility,
                        contentDescription = null,
                        tint = CbTheme.colors.foregroundSoft,
                    )
                }
            },
        )
        Spacer(Modifier.height(2.dp))
        // The label and the loading flag both come from state.submitting, so they change together
        // with the view model's state.
        CbPrimaryButton(
            text = if (state.submitting) "登录中…" else "登录 / 注册",
            onClick = submit,
            loading = state.submitting,
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp),
        )
    }
}

/**
 * Wraps OutlinedTextField with the theme's colours. The label is shown as a placeholder, not a
 * floating label, so it disappears once text is entered. A non-null error turns the field red and
 * shows the message below it.
 */
@Composable
@Suppress("LongParameterList")
private fun CbTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    leadingIcon: ImageVector,
    error: String?,
    options: KeyboardOptions,
    actions: KeyboardActions = KeyboardActions.Default,
    transformation: VisualTransformation = VisualTransformation.None,
    trailingIcon: (@Composable () -> Unit)? = null,
) {
    val colors = CbTheme.colors
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        placeholder = { Text(label, color = colors.foregroundSoft) },
        leadingIcon = {
            Icon(leadingIcon, contentDescription = null, tint = colors.foregroundSoft)
        },
        trailingIcon = trailingIcon,
        isError = error != null,
        supportingText = if (error != null) {
            { Text(error) }
        } else {
            // null instead of an empty lambda, so no space is reserved under the field when there
            // is no error.
            null
        },
        visualTransformation = transformation,
        keyboardOptions = options,
        keyboardActions = actions,
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(CbRadius.lg),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = colors.foreground,
            unfocusedTextColor = colors.foreground,
            focusedContainerColor = colors.card,
            unfocusedContainerColor = colors.card,
            errorContainerColor = colors.card,
            cursorColor = colors.primary,
            focusedBorderColor = colors.primary,
            unfocusedBorderColor = colors.secondary,
            errorBorderColor = colors.destructive,
            errorSupportingTextColor = colors.destructive,
        ),
    )
}

/**
 * Draws the credential entry points: a main card that opens the scanner, and a row that opens the
 * photo picker. The recognizing flag passed in disables both at once.
 */
@Composable
@Suppress("LongMethod")
private fun CredentialPanel(
    recognizing: Boolean,
    onScan: () -> Unit,
    onPickImage: () -> Unit,
) {
    val colors = CbTheme.colors
    // Both clickables use enabled = !recognizing. While it is true, taps do nothing, but the card
    // keeps its normal look apart from the changed title.
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // 主卡片：品牌渐变 + 扫码入口。
        Box(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(CbRadius.xl))
                .background(
                    Brush.linearGradient(
                        listOf(colors.brandSignature.copy(alpha = 0.55f), colors.card),
                    ),
                )
                .border(1.dp, colors.primary.copy(alpha = 0.25f), RoundedCornerShape(CbRadius.xl))
                .clickable(enabled = !recognizing, onClick = onScan)
                .padding(vertical = 26.dp),
            contentAlignment = Alignment.Center,
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Box(
                    Modifier
                        .size(64.dp)
                        .clip(CircleShape)
                        .background(colors.primary.copy(alpha = 0.16f)),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        Icons.Outlined.QrCodeScanner,
                        contentDescription = null,
                        modifier = Modifier.size(34.dp),
                        tint = colors.primary,
                    )
                }
                Spacer(Modifier.height(12.dp))
                // The title changes while recognizing is true, which covers both a view model
                // submit and a gallery decode.
                Text(
                    text = if (recognizing) "正在登录…" else "扫描账号凭证二维码",
                    color = colors.foreground,
                    style = MaterialTheme.typography.titleMedium,
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    text = "对准已登录设备上的凭证二维码",
                    color = colors.foregroundSoft,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        // 次选：从相册选择凭证图片
        Row(
            Modifier
                .fillMaxWidth()
                .heightIn(min = 52.dp)
                .clip(RoundedCornerShape(CbRadius.lg))
                .background(colors.card)
                .clickable(enabled = !recognizing, onClick = onPickImage)
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center,
        ) {
            Icon(Icons.Outlined.PhotoLibrary, contentDescription = null, modifier = Modifier.size(20.dp), tint = colors.primary)
            Spacer(Modifier.width(8.dp))
            Text(
                "从相册选择凭证图片",
                color = colors.foreground,
                style = MaterialTheme.typography.titleSmall,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * A tap on the row sends !checked, and the Checkbox sends its own new value. Both go to the same
 * callback, so either one toggles the flag once.
 */
@Composable
private fun RememberRow(checked: Boolean, onCheckedChange: (Boolean) -> Unit, label: String) {
    val colors = CbTheme.colors
    Row(
        Modifier
            .heightIn(min = 48.dp)
            .clip(RoundedCornerShape(CbRadius.md))
            .clickable { onCheckedChange(!checked) }
            .padding(end = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Checkbox(
            checked = checked,
            onCheckedChange = onCheckedChange,
            colors = CheckboxDefaults.colors(
                checkedColor = colors.primary,
                uncheckedColor = colors.border,
                checkmarkColor = colors.onPrimary,
            ),
        )
        Text(label, color = colors.foregroundSoft, style = MaterialTheme.typography.bodyMedium)
    }
}

/**
 * Drives LoginScreen with local state instead of a view model, so the mode tabs, the fields and
 * the checkbox respond in the preview. recognizing is fixed at false.
 */
@Preview(showBackground = true, backgroundColor = 0xFF0B0A10)
@Composable
private fun LoginPreview() {
    WeltaViaTheme {
        // Starts from the default LoginUiState. Each callback replaces it through copy(), as the
        // view model's setters would.
        var state by remember { mutableStateOf(LoginUiState()) }
        LoginScreen(
            state = state,
            recognizing = false,
            onClose = {},
            onMode = { state = state.copy(mode = it) },
            onUsername = { state = state.copy(username = it) },
            onPassword = { state = state.copy(password = it) },
            onRemember = { state = state.copy(remember = it) },
            onSubmit = {},
            onScan = {},
            onPickImage = {},
            onDismissNotice = {},
        )
    }
}
