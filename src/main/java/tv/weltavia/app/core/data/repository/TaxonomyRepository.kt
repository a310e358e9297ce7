package tv.weltavia.app.core.data.repository

import tv.weltavia.app.core.model.AreaItem
import tv.weltavia.app.core.model.CategoryItem
import tv.weltavia.app.core.model.EpisodeKindItem
import tv.weltavia.app.core.model.LanguageItem
import tv.weltavia.app.core.model.SubscribedTag
import tv.weltavia.app.core.model.TagItem
import tv.weltavia.app.core.model.YearItem

/**
 * 分类字典 / 标签订阅。
 */
interface TaxonomyRepository {
    /** 分类列表 */
    suspend fun categories(force: Boolean = false): List<CategoryItem>

    /** 语言列表 */
    suspend fun languages(force: Boolean = false): List<LanguageItem>

    /** 地区列表 */
    suspend fun areas(force: Boolean = false): List<AreaItem>

    /** 年代列表 */
    suspend fun years(force: Boolean = false): List<YearItem>

    /** 影片类型列表 */
    suspend fun episodeKinds(force: Boolean = false): List<EpisodeKindItem>

    /** 标签列表 */
    suspend fun tags(force: Boolean = false): List<TagItem>

    /** 当前用户订阅的标签 */
    suspend fun subscriptions(): List<SubscribedTag>

    /** 切换标签订阅状态 */
    suspend fun toggleTagSubscription(tagId: Long): Boolean
}
