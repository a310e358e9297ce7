package tv.weltavia.app.core.data.session

import kotlinx.coroutines.flow.StateFlow

/**
 * Holds the persisted session and the remembered quick-login credential.
 */
interface SessionStore {
  /** The full stored session, emitted on every change. */
  val state: StateFlow<StoredSession>

  /** Snapshot of the raw stored fields. */
  fun snapshot(): StoredSession = state.value

  /** Reads the session, applies [transform], and stores the result. */
  fun update(transform: (StoredSession) -> StoredSession)

  /** The remembered quick-login credential, or `null` if none is saved. */
  fun rememberedAccount(): RememberedAccount?

  /** Saves ([account] non-null) or clears (`null`) the remembered credential. */
  fun setRememberedAccount(account: RememberedAccount?)
}
