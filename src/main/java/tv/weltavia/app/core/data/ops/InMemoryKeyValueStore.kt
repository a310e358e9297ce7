/*
 * Map-backed KeyValueStore in which a key read as the wrong type returns null; the class has no
 * synchronization.
 */
package tv.weltavia.app.core.data.ops

/** 内存键值存储（非持久；生产为 SharedPreferences）。 */
class InMemoryKeyValueStore : KeyValueStore {
    private val map = HashMap<String, Any>()
    override fun getLong(key: String) = map[key] as? Long
    override fun getString(key: String) = map[key] as? String
    override fun put(key: String, value: Long) { map[key] = value }
    override fun put(key: String, value: String) { map[key] = value }
}
