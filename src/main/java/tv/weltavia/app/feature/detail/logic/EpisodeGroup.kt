package tv.weltavia.app.feature.detail.logic

import tv.weltavia.app.core.model.EpisodeRef

/** 一组选集（label + 其中的剧集）。 */
data class EpisodeGroup(val label: String, val episodes: List<EpisodeRef>)
