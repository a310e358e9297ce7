/*
 * Serializable request carrying one keyword; decoding fails if keyword is absent.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class SuggestRequest(val keyword: String)
