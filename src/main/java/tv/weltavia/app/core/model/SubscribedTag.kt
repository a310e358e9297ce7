/*
 * Serializable tag record whose id and name fall back to defaults when absent.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class SubscribedTag(val id: Long = 0, val name: String = "")
