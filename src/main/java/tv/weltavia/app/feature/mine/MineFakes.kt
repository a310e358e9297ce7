package tv.weltavia.app.feature.mine

import tv.weltavia.app.core.model.HistoryCard
import tv.weltavia.app.core.model.MediaCard
import tv.weltavia.app.core.model.MineGenre
import tv.weltavia.app.core.model.MineStats
import tv.weltavia.app.core.model.MineStatsCounts
import tv.weltavia.app.core.model.WatchInfo

object MineFakes {
    /**
     * Defaults mean a fake card differs only by id and title unless status or score is passed;
     * score can be null to show a card with no rating.
     */
    private fun card(id: Long, title: String, status: String = "更新至12集", score: Double? = 8.6) = MediaCard(id, title, "", genre = "悬疑", tag = status, rating = score, year = "2025")

    /**
     * The watch id is derived as 10 * id, so history(1, …) carries watch id 10.
     */
    fun history(id: Long, title: String, progress: Int, duration: Int, ep: String) =
        HistoryCard(id, title, "", tag = "全24集", watch = WatchInfo(10 * id, ep, progress, duration))

    val loggedIn = MineUiState(
        profile = MineProfile(true, nick = "深海潜水员", id = "seawave", vip = "1024", verified = true),
        stats = MineStats(MineStatsCounts(watching = 18, bookmarks = 42, watched = 126), listOf(MineGenre("悬疑", 30), MineGenre("犯罪", 12), MineGenre("都市", 9))),
        history = listOf(history(1, "漫长的季节", 1834, 2700, "第 6 集"), history(2, "繁花", 600, 2800, "第 12 集")),
        favorites = listOf(card(3, "三体"), card(4, "狂飙", "全39集"), card(5, "隐秘的角落"), card(6, "开端")),
        kefuUrl = "https://example.com/kefu",
        watchedList = listOf(
            history(1, "漫长的季节", 1834, 2700, "第 6 集"),
            history(2, "繁花", 600, 2800, "第 12 集"),
            history(7, "沉默的真相", 2700, 2700, "第 12 集"),
        ),
        recData = listOf(card(8, "山海情", "全23集"), card(9, "人世间", "全58集")),
        unreadNotifications = 3,
        unreadFeedback = 1,
    )
}
