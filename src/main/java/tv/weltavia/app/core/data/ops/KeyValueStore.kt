/*
 * Synchronous string-keyed storage for Long and String values, with nullable getters.
 */
package tv.weltavia.app.core.data.ops

/** 最小同步键值接口（SharedPreferences 可直接实现）。 */
interface KeyValueStore {
    fun getLong(key: String): Long?
    fun getString(key: String): String?
    fun put(key: String, value: Long)
    fun put(key: String, value: String)
}
