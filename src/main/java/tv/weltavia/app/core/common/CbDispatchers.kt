package tv.weltavia.app.core.common

/** 轻量 dispatcher tag。 */
enum class CbDispatchers { IO, Default }
