package app.util

import java.security.MessageDigest
import java.util.Locale
import kotlin.text.Charsets

/**
 * Hashing, hex and identifier helpers.
 */
object CryptoUtils {

  /**
   * Builds the "extand-" prefixed identifier for the given id.
   */
  fun buildExtandId(id: String): String = "extand-$id"

  /**
   * Converts a byte array to an uppercase hexadecimal string.
   */
  fun toHexUpper(bytes: ByteArray): String {
    val stringBuilder = StringBuffer()
    for (b in bytes) {
      // Masking with 0xff maps signed bytes to 0..255, so -1 becomes "ff", not "ffffffff".
      val hex = Integer.toHexString(b.toInt() and 0xff)
      // Pads single-digit values so every byte is two characters, for example 0x0A gives "0A".
      if (hex.length == 1) stringBuilder.append('0')
      stringBuilder.append(hex)
    }
    return stringBuilder.toString().uppercase(Locale.ROOT)
  }

  /**
   * Converts bytes to a lowercase hex string (no 0x prefix).
   */
  fun ByteArray.toHex(): String = joinToString("") { b -> "%02x".format(b) }

  /**
   * Builds the "rvnand-" prefixed key from an index and the SHA-256 hash of the id.
   */
  fun buildRvnKey(index: String, id: String): String = "rvnand-$index-${sha256Hex(id)}"

  /**
   * Returns a SHA-256 hash as an uppercase hex string.
   */
  private fun sha256Hex(input: String): String {
    // Hashes the UTF-8 bytes and yields 64 uppercase hex characters.
    val digest = MessageDigest.getInstance("SHA-256")
    val bytes = digest.digest(input.toByteArray(Charsets.UTF_8))
    return toHexUpper(bytes)
  }

  /**
   * PAN sanitization.
   *
   * - Matches potential card numbers across spaces and dashes.
   * - Replaces digits with 0 and letters with X (keeps non-alphanumeric characters intact).
   * - Returns a map containing the regex match result and sanitized value.
   */
  fun maskPan(value: String): LinkedHashMap<String, String> {
    // matches needs the whole value to be 13 to 17 digits, with spaces or dashes allowed between
    // them.
    val cardRegex = "\\b(?:\\d[ -]*){12,16}\\d\\b".toRegex()
    // "4111-11ab" becomes "0000-00XX".
    var masked = value
      .replace("\\d".toRegex(), "0")
      .replace("[a-zA-Z\\u00C0-\\u017F]".toRegex(), "X")

    // The masked value is returned whether or not it matched; panCleaned is "true" or "false".
    return linkedMapOf(
      "pastedValue" to masked,
      "panCleaned" to cardRegex.matches(value).toString()
    )
  }
}
