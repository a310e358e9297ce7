/*
 * Network-layer failure: an IOException carrying a Kind plus an optional envelope errorCode, HTTP
 * status and body snippet. Because it is an IOException, OkHttp interceptors can throw it and
 * Retrofit calls surface it as an ordinary I/O error. The companion factory turns an envelope
 * errorCode into a Kind.
 */
package tv.weltavia.app.core.network

import java.io.IOException

/**
 * Failure type of the network layer, classified by [Kind].
 */
class ApiException(
    message: String,
    val kind: Kind,
    val errorCode: Int? = null,      // envelope errorCode
    val httpStatus: Int? = null,
    val bodyPreview: String? = null, // body head for diagnostics
    cause: Throwable? = null,
) : IOException(message, cause) {

    enum class Kind { Business, TokenExpired, NotFound, Http, Protocol }

    /** errorCode 2002. */
    val isTokenExpired: Boolean get() = kind == Kind.TokenExpired

    /** errorCode 4002. */
    val isContentNotFound: Boolean get() = kind == Kind.NotFound

    companion object {
        const val CODE_TOKEN_EXPIRED = 2002
        const val CODE_CONTENT_NOT_FOUND = 4002      // 内容不存在或已下架

        /**
         * 2002 gives TokenExpired, 4002 gives NotFound, and any other code or null gives Business;
         * Http and Protocol come only from the constructor. A null message falls back to a fixed
         * default, so business(null, 4002) gets the not-found text with errorCode 4002, while
         * httpStatus and bodyPreview stay null.
         */
        fun business(message: String?, errorCode: Int?): ApiException = when (errorCode) {
            CODE_TOKEN_EXPIRED -> ApiException(message ?: "登录已失效", Kind.TokenExpired, errorCode)
            CODE_CONTENT_NOT_FOUND -> ApiException(message ?: "内容不存在或已下架", Kind.NotFound, errorCode)
            else -> ApiException(message ?: "请求失败", Kind.Business, errorCode)
        }
    }

    override fun toString(): String =
        "ApiException(kind=$kind, errorCode=$errorCode, http=$httpStatus, message=$message" +
            (bodyPreview?.let { ", body=$it" } ?: "") + ")"
}
