package tv.weltavia.app.core.network.envelope

/** 信封解码失败（密钥/requestId 不匹配、PKCS7 损坏、gzip 损坏、非十六进制 requestId 等）。 */
class EnvelopeException(message: String, cause: Throwable? = null) : Exception(message, cause)
