package tv.weltavia.app.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Search request body; all fields are optional.
 * Wire names in snake_case are given with [SerialName].
 */
@Serializable
data class SearchRequest(
    val keywords: String? = null,
    @SerialName("cat_id") val catId: Long? = null,
    @SerialName("tag_id") val tagId: Long? = null,
    @SerialName("tag_ids") val tagIds: List<Long>? = null,
    @SerialName("issue_year") val issueYear: Int? = null,
    @SerialName("issue_year_lt") val issueYearLt: Int? = null,
    @SerialName("person_id") val personId: Long? = null,
    @SerialName("person_role") val personRole: String? = null,
    @SerialName("update_status") val updateStatus: Int? = null,
    @SerialName("episode_kind") val episodeKind: String? = null,
    val ids: List<Long>? = null,
    @SerialName("not_ids") val notIds: List<Long>? = null,
    val page: Int? = null,
    @SerialName("page_size") val pageSize: Int? = null,
    val order: String? = null,
    val language: String? = null,
    val area: String? = null,
    val canvas: String? = null,
    @SerialName("ad_code") val adCode: String? = null
)
