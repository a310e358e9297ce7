/*
 * Serializable kind-and-count pair; missing fields decode as the single kind and zero count.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class EpisodeKindItem(
    val kind: String = EpisodeKind.SINGLE,
    val count: Long = 0,
)
