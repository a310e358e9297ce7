package tv.weltavia.app.core.catalog

import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import tv.weltavia.app.core.model.SearchRequest
import tv.weltavia.app.core.model.cbJson

/**
 * Year chip value for older titles: it clears issueYear and puts earlierBefore into issueYearLt
 * instead.
 */
const val YEAR_EARLIER = "earlier"

/** Number of specific-year slots offered alongside [YEAR_EARLIER]. */
const val YEAR_SLOTS = 4

// region filter helpers

/**
 * Compose a [SearchRequest] given the user's current [FilterSelection] and paging/scope
 * knobs. The order chip takes precedence over [order]; selections otherwise override the
 * scope defaults decoded from [scope].
 */
fun buildSearchRequest(
    scope: JsonObject = JsonObject(emptyMap()),
    selection: FilterSelection = FilterSelection(),
    earlierBefore: Int? = null,
    page: Int = 1,
    pageSize: Int,
    adCode: String? = null,
    keywords: String? = null,
    personId: Long? = null,
    personRole: String? = null,
    order: String? = null,
): SearchRequest {
    // Nulls and empty strings in the scope would otherwise override the request defaults.
    val s = JsonObject(
        scope.filterValues { value ->
            value !is JsonNull && !(value is JsonPrimitive && value.isString && value.content.isEmpty())
        }
    )
    // If the filtered scope fails to decode, every scope default is dropped, not only the bad
    // field.
    val base = runCatching { cbJson.decodeFromJsonElement(SearchRequest.serializer(), s) }.getOrElse { SearchRequest() }

    val yearSel = selection["year"]
    // A numeric tag such as "12" sets tagId to 12; any non-empty tag also clears tagIds, even one
    // that is not numeric and so keeps base.tagId.
    val tag = selection["tag"]
    return base.copy(
        tagId = tag.toLongOrNull() ?: base.tagId,
        tagIds = if (tag.isEmpty()) base.tagIds else null,
        area = selection["area"].ifEmpty { base.area },
        language = selection["language"].ifEmpty { base.language },
        order = selection["order"].ifEmpty { null } ?: order?.ifEmpty { null } ?: base.order,
        issueYear = when {
            // A specific year such as "2019" sets issueYear and clears issueYearLt; a non-numeric
            // value clears both.
            yearSel == YEAR_EARLIER -> null
            yearSel.isEmpty() -> base.issueYear
            else -> yearSel.toIntOrNull()
        },
        issueYearLt = when {
            yearSel == YEAR_EARLIER -> earlierBefore
            yearSel.isEmpty() -> base.issueYearLt
            else -> null
        },
        keywords = keywords?.ifBlank { null } ?: base.keywords,
        personId = personId ?: base.personId,
        personRole = personRole ?: base.personRole,
        adCode = adCode ?: base.adCode,
        page = page,
        pageSize = pageSize,
    )
}

/** Hot / newest / highest-rated — the chip-owned `order` axis. */
val DefaultOrders = listOf(
    FilterOption("click", "最热"),
    FilterOption("new", "最新"),
    FilterOption("score", "高分"),
)

// endregion
