/*
 * Encrypts and decrypts strings with a single AES key that the companion's fromStore loads from a
 * preferences DataStore, or creates and saves there. Callers get an instance only through
 * fromStore or the constructor, and encrypt and decrypt then share that key. They agree on one
 * Base64 layout: encrypt writes the IV in front of the output, and decrypt splits it off again.
 */
package tv.weltavia.app.core.data.session

import android.util.Base64
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * AES-256-GCM 的 [SecretCipher]。密文为 Base64(12 字节随机 IV + 密文 + 16 字节认证标签)；
 * 被篡改或换了密钥的密文在 [decrypt] 时抛异常。
 */
internal class AesGcmSecretCipher(private val key: SecretKey) : SecretCipher {

    private val random = SecureRandom()

    override fun encrypt(plain: String): String {
        // Each call draws a fresh random IV, so encrypting the same text twice gives two different
        // strings.
        val iv = ByteArray(IV_BYTES).also(random::nextBytes)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(TAG_BITS, iv))
        // doFinal returns the ciphertext with the tag appended, so prefixing the IV yields exactly
        // the layout decrypt splits apart.
        return Base64.encodeToString(iv + cipher.doFinal(plain.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    override fun decrypt(cipherText: String): String {
        val raw = Base64.decode(cipherText, Base64.NO_WRAP)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // The IV is taken from the first 12 bytes of the decoded input; input shorter than that
        // makes the parameter spec throw.
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(TAG_BITS, raw, 0, IV_BYTES))
        // Everything after the IV is ciphertext plus tag. For example, a 40-byte blob passes 28
        // bytes to doFinal and yields 12 bytes of UTF-8 text.
        return String(cipher.doFinal(raw, IV_BYTES, raw.size - IV_BYTES), Charsets.UTF_8)
    }

    companion object {
        private const val TRANSFORMATION = "AES/GCM/NoPadding"
        private const val IV_BYTES = 12
        private const val TAG_BITS = 128

        /** 密钥随机生成后留在本机的 DataStore（应用私有目录）里，不随账号密文以外的任何途径离开设备。 */
        private val K_KEY = stringPreferencesKey("secret_cipher_key")

        /** 读取 [dataStore] 中保存的密钥；没有时生成一把并写入。 */
        fun fromStore(dataStore: DataStore<Preferences>): AesGcmSecretCipher = runBlocking {
            // runBlocking holds the calling thread until the first DataStore snapshot is read, and
            // also until the write finishes when a new key is made.
            val saved = dataStore.data.first()[K_KEY]
            val key = if (saved != null) {
                // A saved key is rebuilt from its stored Base64 bytes, and the length of those
                // bytes sets the AES key size.
                SecretKeySpec(Base64.decode(saved, Base64.NO_WRAP), "AES")
            } else {
                // A new 256-bit key is saved before the cipher is built, so later calls to
                // fromStore get the same key and can still read earlier ciphertext.
                KeyGenerator.getInstance("AES").apply { init(256) }.generateKey().also { k ->
                    dataStore.edit { it[K_KEY] = Base64.encodeToString(k.encoded, Base64.NO_WRAP) }
                }
            }
            AesGcmSecretCipher(key)
        }
    }
}
