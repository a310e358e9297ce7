/*
 * Wraps one keyword string as a serializable value.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable

/**
 * The default lets decoding succeed without a keyword field.
 */
@Serializable
data class PinnedWord(val keyword: String = "")
