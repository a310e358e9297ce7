/*
 * Keeps the session in memory as a StateFlow and mirrors each change to Preferences DataStore,
 * storing the remembered account as a single encrypted JSON string. Construction blocks on the
 * first DataStore read, fills missing fields with defaults, creates a device id when none was
 * stored, and writes everything back once. Each update or remembered-account change replaces the
 * in-memory value first and then queues a full rewrite on a writer that runs one job at a time.
 * Callers therefore see new state at once, while disk catches up afterwards.
 */
package tv.weltavia.app.core.data.session

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.runBlocking
import tv.weltavia.app.core.model.cbJson
import java.util.UUID

/**
 * 基于 DataStore 的会话持久化实现。记住的账户经 [SecretCipher] 加密后单键落盘，其余会话字段明文。
 *
 * 写入：持有一个并行度为 1 的 dispatcher 串行执行落盘。[state] 为内存中的 StateFlow。
 */

internal class DataStoreSessionStore(
    private val dataStore: DataStore<Preferences>,
    private val cipher: SecretCipher,
    private val scope: CoroutineScope,
) : SessionStore {

    /**
     * Parallelism of 1 stops persist jobs from overlapping, and each job reads the latest state
     * when it starts, so the last job to run writes the newest values.
     */
    private val writer: CoroutineDispatcher = Dispatchers.IO.limitedParallelism(1)

    private val _state: MutableStateFlow<StoredSession>
    override val state: StateFlow<StoredSession>

    /**
     * Volatile because persist jobs read it on the writer dispatcher while setRememberedAccount
     * writes it from the caller's thread.
     */
    @Volatile
    private var remembered: RememberedAccount? = null

    init {
        // 同步读取初始值（冷启动）；账户密文解密或解析失败则丢弃。
        val prefs = runBlocking { dataStore.data.first() }
        // Missing keys fall back to empty strings or false; only avatar stays null when absent.
        val current = StoredSession(
            deviceId = prefs[K_DEVICE_ID] ?: "",
            token = prefs[K_TOKEN] ?: "",
            userId = prefs[K_USER_ID] ?: "",
            hasLogin = prefs[K_HAS_LOGIN] ?: false,
            nickname = prefs[K_NICKNAME] ?: "",
            username = prefs[K_USERNAME] ?: "",
            avatar = prefs[K_AVATAR],
            isVip = prefs[K_VIP] ?: false,
            channelCode = prefs[K_CHANNEL] ?: "",
            shareCode = prefs[K_SHARE] ?: "",
        )
        // An empty stored deviceId, as on first launch, is replaced by a random UUID; an existing
        // one is kept.
        _state = MutableStateFlow(
            if (current.deviceId.isEmpty()) current.copy(deviceId = UUID.randomUUID().toString()) else current
        )
        // A missing key or any exception while decrypting or decoding leaves remembered null, so
        // the persist call below removes the key.
        remembered = prefs[K_ACCOUNT]?.let { enc ->
            runCatching { cipher.decrypt(enc) }.getOrNull()?.let {
                runCatching { cbJson.decodeFromString(RememberedAccount.serializer(), it) }.getOrNull()
            }
        }
        // 首次生成的 deviceId 需立即落盘以保持稳定。
        persist()
        state = _state.asStateFlow()
    }

    /**
     * MutableStateFlow.update retries on contention, so transform may run more than once and
     * should have no side effects.
     */
    override fun update(transform: (StoredSession) -> StoredSession) {
        _state.update(transform)
        persist()
    }

    override fun rememberedAccount(): RememberedAccount? = remembered

    /**
     * Passing null forgets the account; the queued write then removes K_ACCOUNT.
     */
    override fun setRememberedAccount(account: RememberedAccount?) {
        remembered = account
        persist()
    }


    private fun persist() {
        // 在写入协程内读取最新的会话与账户；writer 串行执行，DataStore 自身亦串行化写。
        // 记住的账户以密文落盘。
        scope.launch(writer) {
            val snapshot = _state.value
            val snapshotRemembered = remembered
            dataStore.edit { edit ->
                edit[K_DEVICE_ID] = snapshot.deviceId
                edit[K_TOKEN] = snapshot.token
                edit[K_USER_ID] = snapshot.userId
                edit[K_HAS_LOGIN] = snapshot.hasLogin
                edit[K_NICKNAME] = snapshot.nickname
                edit[K_USERNAME] = snapshot.username
                // Avatar is the only nullable field; removing the key on null makes the next load
                // read null again.
                if (snapshot.avatar != null) edit[K_AVATAR] = snapshot.avatar else edit.remove(K_AVATAR)
                edit[K_VIP] = snapshot.isVip
                edit[K_CHANNEL] = snapshot.channelCode
                edit[K_SHARE] = snapshot.shareCode
                if (snapshotRemembered != null) {
                    // An exception thrown while encrypting aborts this whole edit, so none of this
                    // job's keys are written.
                    edit[K_ACCOUNT] = cipher.encrypt(
                        cbJson.encodeToString(RememberedAccount.serializer(), snapshotRemembered),
                    )
                } else {
                    edit.remove(K_ACCOUNT)
                }
            }
        }
    }

    /**
     * Renaming any key string leaves values stored under the old name unread.
     */
    private companion object {
        val K_DEVICE_ID = stringPreferencesKey("device_id")
        val K_TOKEN = stringPreferencesKey("token")
        val K_USER_ID = stringPreferencesKey("user_id")
        val K_HAS_LOGIN = booleanPreferencesKey("has_login")
        val K_NICKNAME = stringPreferencesKey("nickname")
        val K_USERNAME = stringPreferencesKey("username")
        val K_AVATAR = stringPreferencesKey("avatar")
        val K_VIP = booleanPreferencesKey("is_vip")
        val K_CHANNEL = stringPreferencesKey("channel_code")
        val K_SHARE = stringPreferencesKey("share_code")
        // remember-me 账户：整体 JSON 经 SecretCipher 加密后单键落盘。
        val K_ACCOUNT = stringPreferencesKey("remembered_account_enc")
    }
}
