/*
 * Serializable wrapper whose collection decodes to null when the payload omits it.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CollectionResponse(
    val collection: Collection? = null,
)
