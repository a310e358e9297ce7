/*
 * Click handler for one hot word: it records a navigation event tagged search:hot with the word,
 * and only then starts the search with that word.
 */
package tv.weltavia.app.feature.search

import tv.weltavia.app.core.tracking.Tracker
import tv.weltavia.app.core.tracking.navigation

// 热搜词点击
internal class HotWordClick(
    private val tracker: Tracker,
    private val word: String,
    private val onSearch: (String) -> Unit
) : Function0<Unit> {
    override fun invoke() {
        navigation(tracker, "search:hot", word, "search")
        onSearch(word)
    }
}
