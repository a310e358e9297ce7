/*
 * Builds one fixed logged-in MineUiState from hard-coded cards, so every list and count is
 * constant. Two private-style helpers fill in shared defaults, and the state object reuses them.
 */
package tv.weltavia.app.feature.mine

import tv.weltavia.app.core.model.HistoryCard
import tv.weltavia.app.core.model.MediaCard
import tv.weltavia.app.core.model.MineGenre
import tv.weltavia.app.core.model.MineStats
import tv.weltavia.app.core.model.MineStatsCounts
import tv.weltavia.app.core.model.WatchInfo

object MineFakes {
    /**
     * Gives each card an empty third argument, one category and year, and a default score of 8.6;
     * the status argument can be overridden, as ids 4, 8 and 9 do.
     */
    private fun card(id: Long, title: String, status: String = "更新至12集", score: Double? = 8.6) = MediaCard(id, title, "", category = "悬疑", updateStatus = status, score = score, year = "2025")

    /**
     * The WatchInfo id is ten times the card id, so card 1 gets 10 and card 7 gets 70.
     */
    fun history(id: Long, title: String, progress: Int, duration: Int, ep: String) =
        HistoryCard(id, title, "", updateStatus = "全24集", watch = WatchInfo(10 * id, ep, progress, duration))

    /**
     * continueList repeats the first two history entries and adds id 7, whose progress equals its
     * duration (2700 of 2700).
     */
    val loggedIn = MineUiState(
        profile = MineProfile(true, nickname = "深海潜水员", loginName = "seawave", userId = "1024", isVip = true),
        stats = MineStats(MineStatsCounts(favorite = 18, love = 42, history = 126), listOf(MineGenre("悬疑", 30), MineGenre("犯罪", 12), MineGenre("都市", 9))),
        history = listOf(history(1, "漫长的季节", 1834, 2700, "第 6 集"), history(2, "繁花", 600, 2800, "第 12 集")),
        favorites = listOf(card(3, "三体"), card(4, "狂飙", "全39集"), card(5, "隐秘的角落"), card(6, "开端")),
        serviceLink = "https://example.com/kefu",
        continueList = listOf(
            history(1, "漫长的季节", 1834, 2700, "第 6 集"),
            history(2, "繁花", 600, 2800, "第 12 集"),
            history(7, "沉默的真相", 2700, 2700, "第 12 集"),
        ),
        loves = listOf(card(8, "山海情", "全23集"), card(9, "人世间", "全58集")),
        unread = 3,
        feedbackUnread = 1,
    )
}
