package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable

/** Lightweight person reference. */
@Serializable
data class PersonRef(
    val id: Long = 0,
    val name: String = "",
    val avatar: String? = null
)
