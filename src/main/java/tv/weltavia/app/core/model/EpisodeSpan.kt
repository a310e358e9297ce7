package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable

/** A span of episode numbers from [start] to [end]. */
@Serializable
data class EpisodeSpan(val start: Int = 0, val end: Int = 0)
