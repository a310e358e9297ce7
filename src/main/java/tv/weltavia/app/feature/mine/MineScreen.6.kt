package tv.weltavia.app.feature.mine

import android.graphics.Bitmap
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.weltavia.app.core.designsystem.theme.CbRadius
import tv.weltavia.app.core.designsystem.theme.CbTheme

/**
 * 把凭证字符串渲染成二维码 Bitmap(纯本地 ZXing,可在后台线程跑)。
 */
private fun credentialBitmapFor(milliToken: String): Bitmap {
    val payload = "milli:$milliToken"
    // The QR code is a 512×512 square. A margin of 1 keeps a one-module quiet zone instead of
    // ZXing's wider default.
    val n = 512
    val matrix = QRCodeWriter().encode(
        payload, BarcodeFormat.QR_CODE, n, n,
        mapOf(EncodeHintType.MARGIN to 1)
    )
    val pixels = IntArray(n * n)
    for (y in 0 until n) {
        val offset = y * n
        for (x in 0 until n) {
            // BitMatrix is indexed as (x, y), column first, while the pixel array is row-major. So
            // the row offset is y * n, and each pixel lands at offset + x.
            pixels[offset + x] = if (matrix[x, y]) 0xFF000000.toInt() else 0xFFFFFFFF.toInt()
        }
    }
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
    var bmp by remember { mutableStateOf<Bitmap?>(null) }
    var err by remember { mutableStateOf<String?>(null) }

    // The Unit key makes the load run once while the dialog stays composed. Leaving composition
    // cancels it, so no state is written after dismissal.
    LaunchedEffect(Unit) {
        // Encoding 512×512 pixels runs on Default to keep the main thread free. The bitmap is
        // assigned back on the effect's context.
        load().onSuccess { credential ->
            bmp = withContext(Dispatchers.Default) { credentialBitmapFor(credential) }
        }.onFailure { e ->
            err = e.message ?: "获取失败"
        }
    }

    // 仍在加载时关闭,提示用户已取消
    val closeSafely = remember(onDismiss, ctx) {
        {
            onDismiss()
            // This runs after onDismiss and reads the current state. If both bmp and err are still
            // null, the load has not finished, so the toast reports a cancel.
            if (bmp == null && err == null) Toast.makeText(ctx, "已取消", Toast.LENGTH_SHORT).show()
        }
    }

    // Back and outside taps call onDismiss directly, so only the close button can show the cancel
    // toast.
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
                    when {
                        // A bitmap takes precedence over an error. While neither is set, the
                        // spinner shows.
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
