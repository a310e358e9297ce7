package tv.weltavia.app.feature.detail.logic

/** The episode to open and where to seek within it. positionSec == 0 means start. */
data class ResumePoint(val episodeId: Long, val positionSec: Int)
