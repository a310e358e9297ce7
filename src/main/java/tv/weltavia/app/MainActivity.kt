/*
 * Builds the Compose tree only after super.onCreate has injected the activity's fields, with
 * WeltaViaRoot rendered inside WeltaViaTheme.
 */
package tv.weltavia.app

import android.os.Bundle
import androidx.activity.compose.setContent
import dagger.hilt.android.AndroidEntryPoint
import tv.weltavia.app.core.designsystem.theme.WeltaViaTheme
import tv.weltavia.app.ui.WeltaViaRoot

/** 唯一的 Activity：启动闸门 [WeltaViaRoot] 之后是主骨架。 */
@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { WeltaViaTheme { WeltaViaRoot() } }
    }
}
