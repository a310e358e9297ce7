package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable

/**
 * Metadados do filme/série incluídos numa reclamação ou pedido.
 */
@Serializable
data class ComplaintRequestInfo(
    val title: String = "",
    val type: String? = null,
    val area: String? = null,
    val year: Int? = null,
    val director: String? = null,
    val actors: String? = null,
)
