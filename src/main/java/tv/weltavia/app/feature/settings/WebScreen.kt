/*
 * Shows an in-app web page for an http(s) link, hosting a single remembered WebView inside a
 * Compose screen. The WebView's client callbacks write into Compose state for the title, load
 * progress, back history and main-frame failure. That state drives the top bar, a thin progress
 * bar, the back handler and whether the page or an error state is shown. Navigations to other
 * schemes are handed to the system through ACTION_VIEW. The WebView is stopped and destroyed when
 * the screen leaves composition.
 */
package tv.weltavia.app.feature.settings

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.OpenInBrowser
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import tv.weltavia.app.core.designsystem.component.CbTopBar
import tv.weltavia.app.core.designsystem.component.ErrorState
import tv.weltavia.app.core.designsystem.theme.CbTheme

/**
 * 通用应用内 WebView 页。
 *
 * [url] 必须是 http(s)；为空或非 http(s) 的 url 会被当作无效链接（[safeUrl] 为 null）。
 * [title] 可空；为空时使用页面的 <title>。
 */
@Composable
fun WebScreen(
    url: String?,
    title: String?,
    onBack: () -> Unit,
) {
    // Starts from the caller's title and is replaced by onReceivedTitle only when that title is
    // null or blank.
    var pageTitle by remember { mutableStateOf(title.orEmpty()) }
    var progress by remember { mutableIntStateOf(0) }
    var canGoBack by remember { mutableStateOf(false) }
    var pageLoadFailed by remember { mutableStateOf(false) }
    // Read on every composition, but the remember block below uses only the value from the first
    // composition as the WebView background.
    val backgroundArgb = CbTheme.colors.background.toArgb()
    // 只允许 http(s)：url 为空或非 http(s)（weltavia://、file://、javascript: 等）一律按无效链接处理（[safeUrl] 为 null）。
    val safeUrl = url.takeIf { it != null && (it.startsWith("https://") || it.startsWith("http://")) }
    val context = LocalContext.current
    // Remembered without keys, so the WebView is built and loaded once; a later change to url or
    // title does not rebuild it or load a new page.
    val webView = remember {
        WebView(context).apply {
            setBackgroundColor(backgroundArgb)
            with(settings) {
                javaScriptEnabled = true
                domStorageEnabled = true
                // 不允许 WebView 读取本地文件与 content 资源。
                allowFileAccess = false
                allowContentAccess = false
                mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            }
            webViewClient = object : WebViewClient() {
                // Returning true cancels the navigation inside the WebView, and returning false
                // lets it load. For example, a mailto: link goes to an external activity. If no
                // app can handle it, runCatching swallows the failure, and the method still
                // returns true so the WebView never tries to load that scheme.
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                    val requestUri = request.url
                    return if (requestUri.scheme != "http" && requestUri.scheme != "https") {
                        runCatching {
                            // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when context is
                            // not an Activity.
                            context.startActivity(Intent(Intent.ACTION_VIEW, requestUri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                        }
                        true
                    } else {
                        false
                    }
                }

                // Refreshed after every finished load, so BackHandler is enabled only while the
                // WebView has history to go back to.
                override fun onPageFinished(view: WebView, finishedUrl: String?) {
                    canGoBack = view.canGoBack()
                }

                // Clears an earlier failure when any new load starts, so a retry or a followed
                // link shows the page again.
                override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                    pageLoadFailed = false
                }

                // Failures of subresources such as images or scripts are ignored; only a
                // main-frame failure swaps the page for the error state.
                override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                    if (request.isForMainFrame) pageLoadFailed = true
                }
            }
            webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    progress = newProgress
                }

                override fun onReceivedTitle(view: WebView, receivedTitle: String?) {
                    // 仅当调用方未提供 title 时才用页面 <title>，且不把裸 URL 当标题。
                    if (title.isNullOrBlank() && !receivedTitle.isNullOrBlank() && !receivedTitle.startsWith("http")) {
                        pageTitle = receivedTitle
                    }
                }
            }
            // With an invalid link the WebView is still created, but it loads nothing and is never
            // placed on screen.
            if (safeUrl != null) loadUrl(safeUrl)
        }
    }

    // Keyed on the single WebView instance, so onDispose runs only when the screen leaves
    // composition.
    DisposableEffect(webView) {
        onDispose {
            webView.stopLoading()
            webView.destroy()
        }
    }

    // While canGoBack is false, back presses fall through to other handlers instead of being
    // consumed here.
    BackHandler(enabled = canGoBack) {
        webView.goBack()
        // Read again straight away so the handler can disable itself at the first history entry;
        // onPageFinished updates it again once the page loads.
        canGoBack = webView.canGoBack()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(CbTheme.colors.background),
    ) {
        CbTopBar(
            title = pageTitle.ifBlank { "网页" },
            onBack = onBack,
            actions = {
                // 链接无效时不渲染 WebView，浏览器按钮无意义，故不显示
                if (safeUrl != null) {
                    // 用系统浏览器打开当前页面
                    IconButton(
                        onClick = {
                            runCatching {
                                // webView.url reflects in-page navigation; safeUrl is the fallback
                                // while the WebView reports no url yet.
                                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(webView.url ?: safeUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                            }
                        },
                        modifier = Modifier.size(48.dp),
                    ) {
                        Icon(
                            Icons.Rounded.OpenInBrowser,
                            contentDescription = "用浏览器打开",
                            tint = CbTheme.colors.onSurface,
                            modifier = Modifier.size(22.dp),
                        )
                    }
                }
            },
        )
        // Shown only during a load, since 0 and 100 both hide it. For example, a progress of 45
        // draws as the fraction 0.45.
        if (progress in 1..99) {
            LinearProgressIndicator(
                progress = { progress / 100f },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(2.dp),
                color = CbTheme.colors.primary,
                trackColor = CbTheme.colors.background,
            )
        }
        Box(
            modifier = Modifier
                .fillMaxSize()
                .navigationBarsPadding(),
        ) {
            // An invalid link is checked before a load failure. When the screen returns from the
            // error state to the page, the AndroidView factory runs again with the same WebView.
            // Detaching the WebView from its old parent first avoids the exception ViewGroup
            // throws when it is given a child that already has a parent.
            when {
                safeUrl == null -> ErrorState(message = "链接无效")
                pageLoadFailed -> ErrorState(
                    message = "页面加载失败，请检查网络",
                    onRetry = {
                        pageLoadFailed = false
                        webView.reload()
                    },
                )
                else -> AndroidView(
                    factory = {
                        (webView.parent as? ViewGroup)?.removeView(webView)
                        webView
                    },
                    modifier = Modifier.fillMaxSize(),
                )
            }
        }
    }
}
