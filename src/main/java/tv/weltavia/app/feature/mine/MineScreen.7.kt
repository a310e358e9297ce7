package tv.weltavia.app.feature.mine

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.tooling.preview.Preview
import tv.weltavia.app.core.designsystem.theme.WeltaViaTheme
import tv.weltavia.app.core.navigation.AppNavigator

/**
 * Previews render at 1920×1080 dp to show the full-frame layout.
 */
@Preview(name = "我 · 已登录", showBackground = true, widthDp = 1920, heightDp = 1080)
@Composable
private fun MineLoggedInPreview() {
    WeltaViaTheme { MineRoute(navigator = AppNavigator) }
}

@Preview(name = "我 · 未登录", showBackground = true, widthDp = 1920, heightDp = 1080)
@Composable
private fun MineGuestPreview() {
    WeltaViaTheme { MineRoute(navigator = AppNavigator) }
}

@Preview(name = "我 · 未登录 + 本地观看记录", showBackground = true, widthDp = 1920, heightDp = 1080)
@Composable
private fun MineGuestLocalPreview() {
    WeltaViaTheme {
        // remember keeps one seeded view model across recompositions; without it each
        // recomposition would build and seed a new one.
        MineRoute(navigator = AppNavigator, model = remember {
            MineViewModel(RepositoryProvider.appRepository).apply {
                // The state is seeded directly with no user and a filled local history, so the
                // guest layout with local records shows without loading anything.
                seedLoadedState(MineUiState(
                    user = null,
                    history = emptyList(),
                    localHistory = listOf(
                        HistoryCard("GH·370", "A318 · MH370 追踪事故调查纪录片", null, "⠶ 22:14", 62, 0xFF3B82F6),
                        HistoryCard("5PM 观察", "现实主义 8 平台第二季", null, "⠶ 周二", null, 0xFFF59E0B),
                        HistoryCard("逃出白银", "南美马加内斯真实事件改编", null, "⠶ 3 天前", null, 0xFF8B5CF6),
                        HistoryCard("太空人生", "广播与航天观测散文", null, "⠶ 1 周前", 18, 0xFF14B8A6),
                        HistoryCard("玩偶收藏", "三位 60 年代生人的玩具", null, "⠶ 10 天前", null, 0xFFEC4899),
                        HistoryCard("暗室镜记", "云南寻找生猛非医学", null, "⠶ 上月", null, 0xFF64748B),
                    ),
                    status = LoadStatus.LOADED,
                    message = "登录后才能同步和管理远端历史记录",
                ))
            }
        })
    }
}
