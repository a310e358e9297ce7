/*
 * A synchronized set that answers true only the first time a key is marked, until reset clears it.
 */
package tv.weltavia.app.core.tracking.compose

/**
 * 曝光防重登记表。
 *
 * [markOnce]：key 首次登记返回 true，已登记返回 false。[reset] 清空登记表。
 */
class ExposureRegistry {
    private val reported = HashSet<String>()

    @Synchronized
    fun markOnce(key: String): Boolean = reported.add(key)

    @Synchronized
    fun reset() {
        reported.clear()
    }
}
