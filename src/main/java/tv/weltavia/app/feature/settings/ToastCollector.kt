/*
 * Shows each string emitted by a flow as a short Android toast while this composable stays in
 * composition.
 */
package tv.weltavia.app.feature.settings

import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.flow.Flow

/** 收集提示消息并以 Toast 显示。 */
@Composable
private fun ToastCollector(flow: Flow<String>) {
    val context = LocalContext.current
    // Keyed on the flow, so a new flow instance cancels the old collection and starts a new one.
    LaunchedEffect(flow) { flow.collect { msg -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show() } }
}
