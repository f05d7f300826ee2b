/*
 * Encrypts and decrypts strings with AES-GCM and stores each result as Base64 of a random 12-byte
 * IV followed by the cipher output. encrypt makes a fresh IV, runs the cipher, puts the IV in
 * front with prependIV and Base64-encodes the bytes. decrypt Base64-decodes, reads the IV from the
 * front with extractIvParameterSpec and hands the bytes returned by extractIV to the cipher. Both
 * return null without touching the cipher when the key or text is null or blank, as judged by
 * isNullOrEmpty.
 */
package unnamed

import android.util.Base64
import android.util.Log

import java.nio.charset.Charset
import java.security.Key
import java.security.SecureRandom

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object SecurityUtil {

    /**
     * 12 bytes is GCM's standard nonce size, and it also marks where the IV ends in the packed
     * data, so encrypt and decrypt must agree on it.
     */
    private const val IV_LENGTH = 12

    fun isNullOrEmpty(text: CharSequence?): Boolean {
        // Whitespace-only text counts as empty: "  \t" has a trimmed length of 0, so this returns
        // true.
        return text == null || text.isEmpty() || getTrimmedLength(text) == 0
    }

    // Length without leading and trailing characters up to and including the space character.
    private fun getTrimmedLength(s: CharSequence): Int {
        // Example: for " ab ", start stops at 1 and length drops to 3, giving 2.
        var length = s.length
        var start = 0
        while (start < length && s[start] <= ' ') {
            start++
        }
        while (length > start && s[length - 1] <= ' ') {
            length--
        }
        return length - start
    }

    private const val CHARSET_NAME = "UTF-8"

    @Throws(Exception::class)
    fun encrypt(plainText: String?, key: String?): String? {
        if (isNullOrEmpty(key) || isNullOrEmpty(plainText)) {
            Log.e(TAG, " encrypt() : key/text is null.")
            return null
        }

        val c = Cipher.getInstance("AES/GCM/NoPadding")
        // Each key character becomes one byte, so a 16-character key gives a 16-byte AES-128 key;
        // a length other than 16, 24 or 32 bytes makes init throw.
        val k: Key = SecretKeySpec(key?.toByteArray(charset("ISO-8859-1")), "AES")
        val ivParameterSpec = generateIvParameterSpec()
        // A new IV is drawn on every call because GCM must never reuse an IV with the same key.
        c.init(Cipher.ENCRYPT_MODE, k, ivParameterSpec)
        val dataBytes = plainText!!.toByteArray(Charset.forName(CHARSET_NAME))
        val bfinal = c.doFinal(dataBytes)
        val iv = ivParameterSpec.iv

        // Base64.DEFAULT wraps lines and adds a trailing newline; the Base64.decode call in
        // decrypt skips these characters.
        return Base64.encodeToString(prependIV(bfinal, iv), Base64.DEFAULT)
    }

    @Throws(Exception::class)
    fun decrypt(cipherText: String?, key: String?): String? {
        if (isNullOrEmpty(key) || isNullOrEmpty(cipherText)) {
            Log.e(TAG, " encrypt() : key/text is null.")
            return null
        }

        val c = Cipher.getInstance("AES/GCM/NoPadding")
        val encryptedBytes: ByteArray = Base64.decode(
            cipherText!!.toByteArray(Charset.forName(CHARSET_NAME)),
            Base64.DEFAULT
        )
        val k: Key = SecretKeySpec(key?.toByteArray(charset("ISO-8859-1")), "AES")
        val ivParameterSpec = extractIvParameterSpec(encryptedBytes)
        // GCM checks its authentication tag in doFinal, so a wrong key or changed data throws
        // there instead of returning garbled text.
        c.init(Cipher.DECRYPT_MODE, k, ivParameterSpec)

        // This must match the layout from prependIV: bytes 0 to 11 are the IV, and everything
        // after them is the cipher output.
        val encryptedBytes1 = extractIV(encryptedBytes)
        return String(c.doFinal(encryptedBytes1), Charsets.UTF_8)
    }

    fun generateIvParameterSpec(): IvParameterSpec {
        val iv = ByteArray(IV_LENGTH)
        val secureRandom = SecureRandom()
        secureRandom.nextBytes(iv)
        return IvParameterSpec(iv)
    }

    // The IV is stored in the first IV_LENGTH bytes of the encrypted data.
    fun extractIvParameterSpec(encryptedBytes: ByteArray): IvParameterSpec {
        val iv = ByteArray(IV_LENGTH)
        // Throws IndexOutOfBoundsException when encryptedBytes has fewer than IV_LENGTH bytes.
        System.arraycopy(encryptedBytes, 0, iv, 0, iv.size)
        return IvParameterSpec(iv)
    }

    /**
     * Example: a 12-byte IV and 21 cipher bytes give a 33-byte array with the IV at indexes 0 to
     * 11 and the cipher bytes from index 12 on.
     */
    fun prependIV(plainBytes: ByteArray, ivBytes: ByteArray): ByteArray {
        val lengthIv = ivBytes.size
        val lengthCipherBytes = plainBytes.size
        val newBytes = ByteArray(lengthIv + lengthCipherBytes)
        System.arraycopy(ivBytes, 0, newBytes, 0, lengthIv)
        System.arraycopy(plainBytes, 0, newBytes, lengthIv, lengthCipherBytes)
        return newBytes
    }

    // Returns the bytes that follow the IV prefix.
    fun extractIV(encryptedBytes: ByteArray): ByteArray {
        // Input shorter than IV_LENGTH gives a negative size and throws
        // NegativeArraySizeException.
        val trimmedArray = ByteArray(encryptedBytes.size - IV_LENGTH)
        // Copies from index IV_LENGTH to the end, so a 33-byte input yields 21 bytes.
        System.arraycopy(encryptedBytes, IV_LENGTH, trimmedArray, 0, trimmedArray.size)
        return trimmedArray
    }

    private const val TAG = "SecurityUtil"
}
