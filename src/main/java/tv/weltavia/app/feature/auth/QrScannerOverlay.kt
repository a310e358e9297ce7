/*
 * Shows a full-screen rear-camera view and passes text found by QrFrameAnalyzer to onScanned on
 * the main thread, with a picker for a saved image as the fallback. Two state values, granted and
 * cameraError, decide whether the live preview is drawn or a reason is shown inside the viewfinder
 * frame. One remembered Preview is shared by the binding effect, which attaches it and an
 * ImageAnalysis to the lifecycle, and by the AndroidView, which gives it a TextureView through
 * TexturePreviewSurface. The camera is bound only after permission is granted, and is released
 * when that effect is cancelled or restarts.
 */
package tv.weltavia.app.feature.auth

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.TextureView
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.core.SurfaceRequest
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.lifecycle.awaitInstance
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.outlined.PhotoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LocalLifecycleOwner
import java.util.concurrent.Executors
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.awaitCancellation
import tv.weltavia.app.core.designsystem.theme.CbRadius
import tv.weltavia.app.core.designsystem.theme.CbTheme

/**
 * 全屏扫码层：后置相机预览 + [QrFrameAnalyzer] 逐帧识别，识别到第一个二维码即回调 [onScanned]（主线程）。
 *
 * 进入时申请相机权限；没有权限或相机打不开时只显示原因，仍可从相册选择凭证图片。
 * 返回键与关闭按钮都只撤掉扫码层。
 */
@Composable
fun QrScannerOverlay(
    onScanned: (String) -> Unit,
    onPickImage: () -> Unit,
    onClose: () -> Unit,
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // The initial value reads the current permission, so a camera that is already allowed starts
    // without a prompt.
    var granted by remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED,
        )
    }
    var cameraError by remember { mutableStateOf<String?>(null) }
    // A denial stores the reason that the viewfinder frame shows in place of the preview.
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { ok ->
        granted = ok
        if (!ok) cameraError = "未获得相机权限"
    }
    // The analyzer outlives recompositions, so it always calls the latest callback.
    val currentOnScanned by rememberUpdatedState(onScanned)
    // Created once, so the same Preview use case is bound by the effect and given its surface by
    // the TextureView.
    val preview = remember { Preview.Builder().build() }

    BackHandler(onBack = onClose)
    // Keyed on Unit, so the prompt is launched once on entry and not again on recomposition.
    LaunchedEffect(Unit) {
        if (!granted) permission.launch(Manifest.permission.CAMERA)
    }
    // Binds preview + analysis to the screen's lifecycle while the overlay is shown; leaving
    // composition cancels this effect, which unbinds both and stops the analyzer thread.
    LaunchedEffect(granted, lifecycleOwner) {
        // Granting permission changes a key and restarts this effect, which then gets past this
        // check and binds the camera.
        if (!granted) return@LaunchedEffect
        val main = ContextCompat.getMainExecutor(context)
        // A dedicated single thread keeps frame analysis off the main thread; it belongs to this
        // run of the effect and is shut down in finally.
        val analyzerThread = Executors.newSingleThreadExecutor()
        // KEEP_ONLY_LATEST drops frames that arrive while one is still being analysed, so a slow
        // decode does not build a queue.
        val analysis = ImageAnalysis.Builder()
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .build()
        // Results are posted to the main executor because the analyzer runs on analyzerThread.
        analysis.setAnalyzer(analyzerThread, QrFrameAnalyzer { text -> main.execute { currentOnScanned(text) } })
        // Held outside try so finally unbinds only when a provider was actually obtained.
        var provider: ProcessCameraProvider? = null
        try {
            provider = ProcessCameraProvider.awaitInstance(context)
            provider.bindToLifecycle(lifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis)
            // Suspends until the effect is cancelled, keeping the binding alive for as long as the
            // overlay is shown.
            awaitCancellation()
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that leaving composition is not reported as a camera
            // error.
            throw e
        } catch (e: Exception) {
            // No camera, no camera implementation, or the camera is in use elsewhere.
            cameraError = "无法打开相机"
        } finally {
            // Unbinds just these two use cases from the process-wide provider, then detaches the
            // analyzer before stopping its thread.
            provider?.unbind(preview, analysis)
            analysis.clearAnalyzer()
            analyzerThread.shutdown()
        }
    }

    Box(Modifier.fillMaxSize().background(Color.Black)) {
        // The preview view exists only while the camera can run; otherwise the frame shows
        // cameraError instead.
        if (granted && cameraError == null) {
            AndroidView(
                factory = { ctx ->
                    TextureView(ctx).also {
                        // The surface provider is set when the view is created, possibly before
                        // the TextureView has a texture; TexturePreviewSurface holds the request
                        // until it does.
                        preview.setSurfaceProvider(ContextCompat.getMainExecutor(ctx), TexturePreviewSurface(it))
                    }
                },
                modifier = Modifier.fillMaxSize(),
            )
        }
        Column(
            Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Row(Modifier.fillMaxWidth().padding(4.dp)) {
                IconButton(onClick = onClose, modifier = Modifier.size(48.dp)) {
                    Icon(Icons.Filled.Close, contentDescription = "关闭", tint = Color.White)
                }
            }
            // Two weighted spacers share the free height, centring the frame and hint between the
            // close row and the picker row.
            Spacer(Modifier.weight(1f))
            // 取景框：二维码放进框内即可识别（整帧都参与识别，框只作对准提示）。
            Box(
                Modifier
                    .size(240.dp)
                    .border(2.dp, CbTheme.colors.primary, RoundedCornerShape(CbRadius.lg)),
                contentAlignment = Alignment.Center,
            ) {
                cameraError?.let {
                    Text(it, color = Color.White, textAlign = TextAlign.Center, modifier = Modifier.padding(16.dp))
                }
            }
            Spacer(Modifier.height(16.dp))
            Text(
                "对准已登录设备上的凭证二维码",
                color = Color.White,
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(Modifier.weight(1f))
            // heightIn keeps at least a 48dp touch target, and the clip placed before clickable
            // bounds the ripple to the rounded shape.
            Row(
                Modifier
                    .padding(bottom = 32.dp)
                    .heightIn(min = 48.dp)
                    .clip(RoundedCornerShape(CbRadius.lg))
                    .clickable(onClick = onPickImage)
                    .padding(horizontal = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Outlined.PhotoLibrary, contentDescription = null, tint = Color.White, modifier = Modifier.size(20.dp))
                Spacer(Modifier.width(8.dp))
                Text("从相册选择凭证图片", color = Color.White, style = MaterialTheme.typography.titleSmall)
            }
        }
    }
}

/**
 * Feeds the CameraX preview into a [TextureView] (camera-view's PreviewView is not on the class
 * path). A request that comes before the view's texture exists is served once the texture is ready.
 */
private class TexturePreviewSurface(private val view: TextureView) :
    Preview.SurfaceProvider, TextureView.SurfaceTextureListener {
    /**
     * Holds at most one request that came before the texture existed; a newer early request
     * replaces the older one.
     */
    private var pending: SurfaceRequest? = null

    init {
        // Registered at construction so onSurfaceTextureAvailable can serve a request that is
        // waiting.
        view.surfaceTextureListener = this
    }

    override fun onSurfaceRequested(request: SurfaceRequest) {
        val texture = view.surfaceTexture
        // With no texture yet the request is stored, otherwise it is served at once.
        if (texture == null) pending = request else provide(request, texture)
    }

    private fun provide(request: SurfaceRequest, texture: SurfaceTexture) {
        // The buffer is sized to the resolution CameraX asked for, so frames fill the texture at
        // that size.
        texture.setDefaultBufferSize(request.resolution.width, request.resolution.height)
        val surface = Surface(texture)
        // The surface is released only after CameraX reports it is done with it, through the
        // result listener on the main executor.
        request.provideSurface(surface, ContextCompat.getMainExecutor(view.context)) { surface.release() }
    }

    override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
        // Serves the stored request once the texture exists, then clears it so it is not provided
        // twice.
        pending?.let { provide(it, texture) }
        pending = null
    }

    override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) = Unit

    /**
     * Returning true lets the TextureView release the SurfaceTexture itself when it is destroyed.
     */
    override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean = true

    override fun onSurfaceTextureUpdated(texture: SurfaceTexture) = Unit
}
