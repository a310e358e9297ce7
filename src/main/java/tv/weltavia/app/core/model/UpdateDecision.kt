/*
 * Models an update outcome: a forced or optional update carrying its info, or none.
 */
package tv.weltavia.app.core.model

sealed interface UpdateDecision {
    data class Force(val info: AndroidUpdateInfo) : UpdateDecision
    data class Optional(val info: AndroidUpdateInfo) : UpdateDecision
    data object None : UpdateDecision
}
