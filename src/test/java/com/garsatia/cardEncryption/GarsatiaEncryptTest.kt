/*
 * Tests GarsatiaEncrypt.encryptCard and CardDetails.validate using a fresh RSA key pair. The
 * public key is given as keyIndex|modulus|exponent in hex. The test undoes the encryption with the
 * private key. RSA-OAEP with SHA-256 opens a "key|iv" pair encoded in Base64. AES-GCM with that
 * key and iv then opens the card text. Failures are checked through the callback's error message
 * and a null return value.
 */
package com.garsatia.cardEncryption

import android.util.Base64
import com.garsatia.cardEncryption.callback.EncryptCallback
import com.garsatia.cardEncryption.model.CardDetails
import com.garsatia.cardEncryption.model.EncryptError
import com.garsatia.cardEncryption.model.EncryptedCard
import java.security.KeyPairGenerator
import java.security.interfaces.RSAPublicKey
import java.security.spec.MGF1ParameterSpec
import java.util.Calendar
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource
import javax.crypto.spec.SecretKeySpec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GarsatiaEncryptTest {
    /**
     * A 2048-bit pair is made per test instance, and JUnit creates a new instance for each test.
     */
    private val keyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
    /**
     * toString(16) gives hex digits with no prefix; the usual exponent 65537 becomes "10001".
     */
    private val rsaKey = (keyPair.public as RSAPublicKey).let { "k1|${it.modulus.toString(16)}|${it.publicExponent.toString(16)}" }
    /**
     * Expiry years are derived from the current year, so the valid and expired cases keep holding
     * as time passes.
     */
    private val nextYear = Calendar.getInstance()[Calendar.YEAR] + 1

    /**
     * Records whichever callback fires; the field for the other callback stays null.
     */
    private class Outcome<T> : EncryptCallback<T> {
        var result: T? = null
        var error: EncryptError? = null
        override fun success(result: T) { this.result = result }
        override fun failure(error: EncryptError) { this.error = error }
    }

    @Test
    fun encryptCardWrapsAnAesKeyThatOpensTheValidatedCard() {
        val outcome = Outcome<EncryptedCard>()
        // The input has spaces and a dash in the number, month "07", a two-digit year and a padded
        // name. The expected plaintext shows all of these normalised.
        val card = GarsatiaEncrypt().encryptCard(CardDetails("4111 1111-1111 1111", "07", "${nextYear % 100}", " Jo Bloggs "), rsaKey, outcome)!!

        val rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding")
        rsa.init(Cipher.DECRYPT_MODE, keyPair.private, OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT))
        // The RSA plaintext is "key|iv", each half Base64 without line wrapping, and the halves
        // decode to the AES key and the GCM iv.
        val (key, iv) = String(rsa.doFinal(Base64.decode(card.aesKeyCiphertext, Base64.NO_WRAP))).split("|").map { Base64.decode(it, Base64.NO_WRAP) }
        val aes = Cipher.getInstance("AES/GCM/NoPadding")
        // 128 is the GCM tag length in bits; doFinal throws if the tag does not verify.
        aes.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, iv))
        val plain = String(aes.doFinal(Base64.decode(card.cardCiphertext, Base64.NO_WRAP)))

        assertEquals(card, outcome.result)
        assertEquals("k1", card.keyIndex)
        // Compares against CardDetails.toString of the normalised card: digits only, month "7",
        // four-digit year, trimmed name.
        assertEquals(CardDetails("4111111111111111", "7", "$nextYear", "Jo Bloggs").toString(), plain)
    }

    @Test
    fun invalidCardOrKeyFailsWithoutResult() {
        val badMonth = Outcome<EncryptedCard>()
        // Month 13 is outside 1 to 12; a null name is accepted here.
        assertNull(GarsatiaEncrypt().encryptCard(CardDetails("4111111111111111", "13", "$nextYear", null), rsaKey, badMonth))
        assertEquals("Month should be between 1-12", badMonth.error?.message)

        val noKey = Outcome<EncryptedCard>()
        // An empty RSA key fails with its own message before any parsing.
        assertNull(GarsatiaEncrypt().encryptCard(CardDetails("4111111111111111", "12", "$nextYear", null), "", noKey))
        assertEquals("RSA Key cannot be empty.", noKey.error?.message)
    }

    @Test
    fun validateRejectsExpiredShortAndBadlyNamedCards() {
        // nextYear - 2 is last year, so the card has expired.
        val lastYear = "${nextYear - 2}"
        for ((card, message) in listOf(
            CardDetails("4111111111111111", "12", lastYear, null) to "Year is invalid or less than current",
            CardDetails("41111111111", "12", "$nextYear", null) to "Pan number should be 12 or more characters",
            CardDetails("4111111111111111", "12", "$nextYear", "J0") to "Illegal name on card"
        )) {
            // validate is checked on its own: it returns null and reports the message through the
            // callback.
            val outcome = Outcome<CardDetails>()
            assertNull(card.validate(outcome))
            assertEquals(message, outcome.error?.message)
        }
    }
}
