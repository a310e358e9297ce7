/*
 * A Tracker that drops every event, and whose flush returns at once.
 */
package tv.weltavia.app.core.tracking

/** 空实现：不上报。 */
public object NoopTracker : Tracker {
    override fun track(event: String, payload: Map<String, Any?>) = Unit
    override suspend fun flush() = Unit
}
