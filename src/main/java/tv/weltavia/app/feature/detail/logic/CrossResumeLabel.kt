/*
 * Builds a CrossResume from an episode, its list index and a resume point, labelling it through
 * EpisodeLogic.displayName.
 */
package tv.weltavia.app.feature.detail.logic

import tv.weltavia.app.core.model.EpisodeRef
import tv.weltavia.app.feature.detail.CrossResume

/**
 * 跨集续播信息：返回 { episodeId, 用于界面的标签, 上次看到的秒数 }，
 * 类型定义在 [CrossResume] 里。
 */
object CrossResumeLabel {
    /**
     * For a compilation at index 2 the label becomes "第 3 段", and positionSec comes straight from
     * the point.
     */
    fun build(ep: EpisodeRef, index: Int, episodeKind: String, point: ResumePoint): CrossResume = CrossResume(
        episodeId = ep.id,
        episodeLabel = EpisodeLogic.displayName(ep, index, episodeKind),
        positionSec = point.positionSec,
    )

}
