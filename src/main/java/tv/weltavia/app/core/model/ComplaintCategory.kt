/*
 * Holds the fixed lowercase string codes for complaint categories, as compile-time constants
 * usable in annotations and `when` branches.
 */
package tv.weltavia.app.core.model

// ─── 投诉分类 ─────────────────────────────────────────────────────────────────

object ComplaintCategory {
    const val ILLEGAL    = "illegal"
    const val PLAYBACK   = "playback"
    const val COPYRIGHT  = "copyright"
    const val AD         = "ad"
    const val OTHER      = "other"
}
