package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable

/**
 * A payload without "subscribed" decodes as not subscribed rather than failing.
 */
@Serializable
data class SubscribedState(val subscribed: Boolean = false)
