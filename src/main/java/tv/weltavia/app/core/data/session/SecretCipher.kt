package tv.weltavia.app.core.data.session

/**
 * Encrypts / decrypts sensitive strings.
 */
interface SecretCipher {
  fun encrypt(plain: String): String

  /**
   * Expected to invert [encrypt], so decrypt(encrypt(s)) gives back s.
   */
  fun decrypt(cipherText: String): String
}
