/*
 * Retrofit endpoints for device, username and QR-code login, server logout and the user profile,
 * each sent as a POST whose body is serialised by the Retrofit converter. Every login path is
 * declared twice, as a Call and as a suspend function, with the same body and result types.
 */
package tv.weltavia.app.core.network.api

import kotlinx.serialization.json.JsonElement
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import tv.weltavia.app.core.model.AuthResult
import tv.weltavia.app.core.model.LoginDeviceRequest
import tv.weltavia.app.core.model.LoginQrcodeRequest
import tv.weltavia.app.core.model.LoginUsernameRequest
import tv.weltavia.app.core.model.UserInfo

interface AuthApi {
    /**
     * The Call form neither suspends nor throws on an HTTP error status: execute() or enqueue() it
     * once, clone() it to repeat, and check the Response.
     */
    @POST("login/device")
    fun loginDeviceCall(@Body body: LoginDeviceRequest): Call<AuthResult>

    /** Suspend variant of [loginDeviceCall]. */
    @POST("login/device")
    suspend fun loginDevice(@Body body: LoginDeviceRequest): AuthResult

    @POST("login/username")
    fun loginUsernameCall(@Body body: LoginUsernameRequest): Call<AuthResult>

    @POST("login/username")
    suspend fun loginUsername(@Body body: LoginUsernameRequest): AuthResult

    @POST("login/qrcode")
    fun loginQrcodeCall(@Body body: LoginQrcodeRequest): Call<AuthResult>

    @POST("login/qrcode")
    suspend fun loginQrcode(@Body body: LoginQrcodeRequest): AuthResult

    /** Server-side session logout; returns the raw `data`. */
    @POST("login/logout")
    suspend fun logout(): JsonElement

    @POST("user/info")
    suspend fun userInfo(): UserInfo
}
