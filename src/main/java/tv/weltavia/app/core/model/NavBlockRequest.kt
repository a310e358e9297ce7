/*
 * Serializable request holding one id; the default lets decoding succeed when the field is absent.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class NavBlockRequest(
    val id: String = ""
)
