/*
 * Serializable character record whose defaults fill fields missing from decoded input.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CharacterCard(
    val id: Long = 0,
    val name: String = "",
    val avatar: String? = null,
    val cv: PersonRef? = null,
)
