package tv.weltavia.app.feature.detail.player

import android.app.Activity
import android.app.PictureInPictureParams
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.util.Rational
import android.view.OrientationEventListener

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.core.app.PictureInPictureModeChangedInfo
import androidx.core.util.Consumer
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Walks the `baseContext` chain; returns null if no Activity wraps this context.
 */
internal fun Context.findActivity(): Activity? {
    var ctx = this
    while (ctx is ContextWrapper) {
        if (ctx is Activity) return ctx
        ctx = ctx.baseContext
    }
    return null
}

@Composable
internal fun FullscreenEffect(
    fullscreen: Boolean,
    portraitVideo: Boolean = false,
    /** Pode ser desacoplado de `fullscreen` sem perder a orientação. */
    immersive: Boolean = fullscreen,
) {
    // Without an Activity no effect is registered, so nothing is changed or restored.
    val activity = LocalContext.current.findActivity() ?: return
    LaunchedEffect(fullscreen, portraitVideo, immersive) {
        activity.requestedOrientation =
            if (fullscreen && !portraitVideo) ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        val controller =
            WindowCompat.getInsetsController(activity.window, activity.window.decorView)
        if (immersive) {
            controller.systemBarsBehavior =
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            controller.hide(WindowInsetsCompat.Type.systemBars())
        } else {
            controller.show(WindowInsetsCompat.Type.systemBars())
        }
    }
    // Keyed on Unit, so the restore runs only when leaving composition, not on parameter changes.
    // Orientation goes to UNSPECIFIED, not back to its earlier value.
    DisposableEffect(Unit) {
        onDispose {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            WindowCompat.getInsetsController(activity.window, activity.window.decorView)
                .show(WindowInsetsCompat.Type.systemBars())
        }
    }
}

/** Mantém a tela acesa enquanto `keepScreenOn` for verdadeiro. */
@Composable
internal fun KeepScreenOnEffect(keepScreenOn: Boolean) {
    val view = LocalView.current
    DisposableEffect(keepScreenOn) {
        view.keepScreenOn = keepScreenOn
        // When the key changes, dispose runs first and the new value is then set. Leaving
        // composition always clears the flag.
        onDispose { view.keepScreenOn = false }
    }
}

/** Observa o estado atual de picture-in-picture para Compose. */
@Composable
internal fun rememberIsInPictureInPicture(): State<Boolean> {
    val activity = LocalContext.current.findActivity() as? ComponentActivity
    val state = remember {
        // Seeded once from the current mode. Later changes arrive only through the listener.
        mutableStateOf(activity?.isInPictureInPictureMode == true)
    }
    DisposableEffect(activity) {
        val listener = Consumer<PictureInPictureModeChangedInfo> { info ->
            state.value = info.isInPictureInPictureMode
        }
        activity?.addOnPictureInPictureModeChangedListener(listener)
        onDispose { activity?.removeOnPictureInPictureModeChangedListener(listener) }
    }
    return state
}

/** Indica se o sistema declara suporte a PiP. */
internal fun Context.supportsPictureInPicture(): Boolean =
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
        packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)

/**
 * Entra em Picture-in-Picture na proporção dada, ajustada ao limite aceito.
 * Nunca propaga exceção: qualquer falha vira simplesmente "não entra em PiP".
 */
internal fun Activity.enterPip(aspect: Rational = Rational(16, 9)) {
    if (!supportsPictureInPicture()) return
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
    runCatching {
        enterPictureInPictureMode(
            PictureInPictureParams.Builder().setAspectRatio(aspect.clampAspect()).build(),
        )
    }
}

/** Aspect ratio aceito por `setAspectRatio` vai de 1/2.39 a 2.39/1. */
private fun Rational.clampAspect(): Rational {
    val value = toFloat()
    return when {
        value > 2.39f -> Rational(239, 100)
        value < 0.41841003f -> Rational(100, 239)
        else -> this
    }
}

/**
 * Entra no PiP **automaticamente** quando o usuário sai do app enquanto
 * `enabled` for verdadeiro.
 *
 * No API 31+, `setAutoEnterEnabled` + `setSeamlessResizeEnabled(true)` cuidam
 * disso. Em APIs mais antigas, o fallback é o `onUserLeaveHint` legado.
 */
@Composable
internal fun AutoPipEffect(enabled: Boolean, aspect: Rational) {
    val activity = LocalContext.current.findActivity() as? ComponentActivity ?: return
    if (!activity.supportsPictureInPicture() || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
    val latestEnabled by rememberUpdatedState(enabled)
    val latestAspect by rememberUpdatedState(aspect)

    LaunchedEffect(enabled, aspect) {
        val builder = PictureInPictureParams.Builder().setAspectRatio(aspect.clampAspect())
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder
                .setAutoEnterEnabled(enabled)
                .setSeamlessResizeEnabled(true)
        }
        runCatching { activity.setPictureInPictureParams(builder.build()) }
    }

    DisposableEffect(activity) {
        val listener = Runnable {
            // On API 31+ auto-enter is handled by the params set above, so this hint does nothing
            // there. The `latest*` values are read at hint time because the listener is registered
            // once per activity.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S &&
                latestEnabled
            ) {
                activity.enterPip(latestAspect)
            }
        }
        activity.addOnUserLeaveHintListener(listener)
        onDispose {
            activity.removeOnUserLeaveHintListener(listener)
            // Não deixa a configuração da Activity "vazar" para a próxima tela.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Turns auto-enter off again so a screen shown after this one does not enter PiP
                // when the user leaves the app.
                runCatching {
                    activity.setPictureInPictureParams(
                        PictureInPictureParams.Builder().setAutoEnterEnabled(false).build(),
                    )
                }
            }
        }
    }
}

/** Alterna fullscreen ao girar o aparelho, com histerese anti-flapping. */
@Composable
internal fun AutoRotateEffect(
    enabled: Boolean,
    fullscreen: Boolean,
    onRequestFullscreen: (Boolean) -> Unit,
) {
    val context = LocalContext.current
    // O listener do sensor lê sempre os valores mais recentes de `fullscreen`
    // e do callback.
    val currentFullscreen by rememberUpdatedState(fullscreen)
    val onRequestState by rememberUpdatedState(onRequestFullscreen)
    val landscapePending = remember { mutableStateOf(true) }

    // Runs on the first composition and on every later change of `fullscreen`, so detection starts
    // disarmed and disarms again after any toggle, including a manual one. The device must first
    // be held in the pose that matches the new state before rotation can toggle it again.
    LaunchedEffect(fullscreen) { landscapePending.value = false }

    DisposableEffect(enabled) {
        if (!enabled) return@DisposableEffect onDispose {}
        // Exige 6 leituras repetidas na mesma pose antes de trocar.
        var consecutiveCount = 0
        var lastDesired = 0 // 1 = portrait, 2 = landscape, 0 = neutro
        val listener = object : OrientationEventListener(context) {
            override fun onOrientationChanged(orientation: Int) {
                // Reported when the device lies flat.
                if (orientation == ORIENTATION_UNKNOWN) return
                // Read on every reading, so locking rotation in system settings takes effect at
                // once.
                val accelerometerEnabled = Settings.System.getInt(
                    context.contentResolver,
                    Settings.System.ACCELEROMETER_ROTATION,
                    0,
                ) == 1
                if (!accelerometerEnabled) return

                // Upside-down (155..205) also counts as portrait. Angles between the bands, such
                // as 26..64, fall in a dead zone and leave the streak untouched.
                val isPortrait = orientation in 0..25 || orientation in 335..359 || orientation in 155..205
                val isLandscape = orientation in 65..115 || orientation in 245..295
                val desired = when {
                    isPortrait -> 1
                    isLandscape -> 2
                    else -> return // dead zone (diagonal): não mexe em nada
                }

                // The first reading of a new pose resets the count to 0, so a switch needs seven
                // readings in a row in the same pose: one that sets `lastDesired`, then six
                // repeats.
                if (desired == lastDesired) consecutiveCount++ else {
                    lastDesired = desired
                    consecutiveCount = 0
                }
                if (consecutiveCount < 6) return

                val wantFullscreen = desired == 2
                // Desarmado: só volta a disparar depois que a pose do aparelho
                // coincidir com o estado atual de fullscreen.
                if (!landscapePending.value) {
                    if (wantFullscreen == currentFullscreen) landscapePending.value = true
                    return
                }
                if (wantFullscreen != currentFullscreen) onRequestState(wantFullscreen)
            }
        }
        // If the sensor cannot detect orientation, the listener stays off and auto-rotate does
        // nothing.
        if (listener.canDetectOrientation()) listener.enable()
        onDispose { listener.disable() }
    }
}
