/*
 * Reports whether the active network is cellular by reading its capabilities from the system
 * connectivity service, and returns false whenever a lookup is missing or throws.
 */
package tv.weltavia.app.feature.detail.data

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * Android 真机实现：以 [ConnectivityManager] 读当前活动网络的
 * [NetworkCapabilities]。传输为蜂窝且非 Wi‑Fi 视为计费；任何异常按非计费处理。
 */
class AndroidNetworkTypeChecker @Inject constructor(
    @ApplicationContext private val context: Context,
) : NetworkTypeChecker {
    /**
     * runCatching is inline, so each early return false leaves isCellular directly and never
     * reaches getOrDefault.
     */
    override fun isCellular(): Boolean =
        runCatching {
            val cm = context.getSystemService(ConnectivityManager::class.java) ?: return false
            val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
            // A network that reports both cellular and Wi-Fi transports counts as not cellular.
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) &&
                !caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
        }.getOrDefault(false)
}
