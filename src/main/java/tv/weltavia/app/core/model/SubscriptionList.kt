/*
 * Serializable wrapper for a list of tags; an absent items field decodes to an empty list.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class SubscriptionList(val items: List<SubscribedTag> = emptyList())
