package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable

/** One sort tab of a block: code is sent as the search order, name is shown. */
@Serializable
data class OrderTab(
    val code: String = "",
    val name: String = "",
)
