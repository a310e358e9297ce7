package tv.weltavia.app.feature.settings

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import tv.weltavia.app.core.designsystem.theme.CbPalette

/** 地址复制按钮图标，使用柔和前景色。 */
@Composable
internal fun AddressCopyIcon(c: CbPalette) = Icon(
    Icons.Outlined.ContentCopy,
    contentDescription = "复制",
    modifier = Modifier.size(18.dp),
    tint = c.foregroundSoft,
)
