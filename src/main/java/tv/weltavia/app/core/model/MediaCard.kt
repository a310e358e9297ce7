package tv.weltavia.app.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Catalog card; multi-word fields use snake_case keys when serialized.
 */
@Serializable
data class MediaCard(
  val id: Long = 0,
  val title: String = "",
  val cover: String = "",
  @SerialName("episode_kind") val episodeKind: String = "single",
  val badge: String? = null,
  val category: String? = null,
  val score: Double? = null,
  @SerialName("update_status") val updateStatus: String? = null,
  val duration: String = "",
  val year: String? = null,
  @SerialName("favorite_count") val favoriteCount: Long = 0,
  val seo: CardSeo = CardSeo(),
  @SerialName("published_at") val publishedAt: String = "",
) : CatalogItem
