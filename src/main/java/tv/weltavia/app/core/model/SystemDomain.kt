/*
 * Serializable name and url pair; either field left out decodes as an empty string.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class SystemDomain(val name: String = "", val url: String = "")
