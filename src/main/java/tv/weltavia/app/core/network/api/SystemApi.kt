/*
 * Retrofit POST endpoints that return the domain list as SystemDomain entries and the system info
 * as a raw JsonElement, both sent without a body.
 */
package tv.weltavia.app.core.network.api

import kotlinx.serialization.json.JsonElement
import retrofit2.http.POST
import tv.weltavia.app.core.model.SystemDomain

interface SystemApi {
    @POST("system/domains")
    suspend fun domains(): List<SystemDomain>

    @POST("system/info")
    suspend fun info(): JsonElement
}
