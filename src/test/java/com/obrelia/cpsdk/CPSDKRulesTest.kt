/*
 * Checks rules that the CPSDK workflows rely on, on top of CPSDKTestBase's server and helpers.
 * open() navigates an already-started SDKActivity straight to a single widget, for the KYC button
 * bar and the payment-terms screen. Other tests cover an empty phone list in prefilled data,
 * errors with the server down or the network gone, and decryption of replies under both crypto
 * algorithms. enroll() walks the manual enrollment screens so that server refusals and expired
 * sessions can be checked in the dialog and in the caller's ERROR result.
 */
package com.obrelia.cpsdk

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import androidx.navigation.findNavController
import com.google.gson.Gson
import com.obrelia.cpsdk.external.GuestCheckout
import com.obrelia.cpsdk.external.ManualEnrollment
import com.obrelia.cpsdk.server.ConnectPayServer
import com.obrelia.cpsdk.singleton.AesBuilder
import com.obrelia.cpsdk.utils.initializeDataMapWithThePreFetchedDetails
import com.obrelia.sdk.descendants
import com.obrelia.sdk.ui.AppButton
import com.obrelia.sdk.ui.AppCheckBox
import com.obrelia.sdk.ui.SDKActivity
import com.obrelia.util.widget.METextHolder
import org.apache.commons.codec.binary.Base64
import org.apache.commons.codec.binary.Hex
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import com.obrelia.sdk.R as SdkR

/** The rules the CPSDK workflows rest on: KYC and payment-terms buttons, offline, encryption, server errors. */
@RunWith(RobolectricTestRunner::class)
class CPSDKRulesTest : CPSDKTestBase() {
    /**
     * Goes to singleWidgetFragment with the widget id as its argument. Idling the main looper lets
     * the fragment build its view before the test reads it.
     */
    private fun SDKActivity.open(widgetId: String) {
        findNavController(SdkR.id.nav_host_fragment)
            .navigate(SdkR.id.singleWidgetFragment, Bundle().apply { putString("WIDGET_ID", widgetId) })
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The first AppButton with this tag; first throws if there is none.
     */
    private fun View.button(tag: String) = descendants().filterIsInstance<AppButton>().first { it.tag == tag }

    @Test
    fun kycBackButtonGoesBackWithoutTheFormsDoneActionAndLeavingRemovesEveryButtonContainer() {
        val activity = screens<GuestCheckout> { sdk.guestCheckout(config("GuestCheckout"), it) }
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        val before = (0 until content.childCount).map { content.getChildAt(it) }
        activity.open("CPKYCDetailsWidget")
        // Children of the content root that the KYC widget added; its buttons live there, outside
        // the form.
        val added = (0 until content.childCount).map { content.getChildAt(it) } - before.toSet()
        val buttons = added.flatMap { it.descendants() }.filterIsInstance<Button>()
        // In view-tree order, so buttons[1] is Back.
        assertEquals(listOf("Continue", "Back"), buttons.map { it.text.toString() })

        // Filled in, so the form's done action would move on to the payment terms.
        val fields = activity.form().descendants().filterIsInstance<METextHolder>()
        fields[0].setText("Ada")
        fields[1].setText("Lovelace")
        buttons[1].performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // Back returns to widgetFragment instead of moving on to the payment terms.
        assertEquals(SdkR.id.widgetFragment, activity.findNavController(SdkR.id.nav_host_fragment).currentDestination!!.id)
        // Every container the widget added is detached once it is left.
        assertTrue(added.none { it.parent != null })
    }

    @Test
    fun paymentTermsShowTheServersTextAndAnAcceptLabelWithNoNull() {
        val activity = screens<GuestCheckout> { sdk.guestCheckout(config("GuestCheckout"), it) }
        activity.open("CPPaymentTAndCWidget")
        // Trimmed, because only the label's words are compared.
        assertEquals("Agree and pay", activity.form().findViewById<AppButton>(R.id.nextButton).text.toString().trim())
        val terms = shadowOf(activity.form().findViewById<WebView>(R.id.termsWebView))
        // The terms load asynchronously; this waits until the WebView has been given data.
        idleUntil { terms.lastLoadData != null }
        // base64, so that a '#' or '%' in the terms is not read as part of a URL
        assertEquals("base64", terms.lastLoadData.encoding)
        // The decoded data is the server's terms HTML.
        assertTrue(String(Base64.decodeBase64(terms.lastLoadData.data)).startsWith("<p>You authorize a debit of"))
    }

    @Test
    fun aFetchedAccountWithAnEmptyPhoneListStillFillsTheForm() {
        // An empty userPhone array must not stop the address fields from being read.
        val response = Gson().fromJson("""{"account":[{"userPhone":[],"userAddressDetails":{"city":"Oslo"}}]}""", CustomerInfoFetchResponse::class.java)
        val formData = mutableMapOf<String, String>().apply { initializeDataMapWithThePreFetchedDetails(response) }
        assertEquals("Oslo", formData["city"])
    }

    @Test
    fun withoutTheServerOrTheNetworkTheCallerGetsTheSdksNetworkErrors() {
        val configuration = config("ManualOnly")
        // With the server stopped, the request fails: NETWORK_ERROR, with status 991007 in the
        // message.
        ConnectPayServer.stop()
        val unreachable = Result<ManualEnrollment>().also { sdk.manualEnrollment(configuration, it) }.await().error!!
        assertEquals(CPSDKErrorCode.NETWORK_ERROR, unreachable.code)
        assertTrue(unreachable.message, unreachable.message.contains("\"transactionStatusCode\":991007"))

        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(null)
        // No await here: with no active network, the error is already set when manualEnrollment
        // returns.
        val offline = Result<ManualEnrollment>().also { sdk.manualEnrollment(configuration, it) }
        assertEquals(CPSDKErrorCode.NO_NETWORK_ERROR, offline.error!!.code)
    }

    @Test
    fun aReplyEncryptedWithTheSessionKeyAndIvIsDecryptedForBothAlgorithms() {
        for (algorithm in listOf(CryptoAlgorithm.ACP5_RNP1, CryptoAlgorithm.AGN_RNO5M1)) {
            // Selects the algorithm by version before the AesBuilder is created.
            Crypto.init(algorithm.version)
            val aes = AesBuilder()
            val request = """{"routingNumber":"021000021"}"""
            val sent = aes.aesEncrypt(request)
            assertEquals(request, aes.aesDecrypt(sent))
            // A second AesBuilder has its own key, so it cannot recover the first one's text.
            assertNotEquals(request, AesBuilder().aesDecrypt(sent))

            // The server answers with the key and IV the request carried, in the same form.
            val key = SecretKeySpec(Hex.decodeHex(aes.password), "AES")
            val iv = Hex.decodeHex(aes.iv)
            val reply = """{"transactionStatus":"APPROVED"}""".toByteArray()
            // GCM output is the IV followed by the ciphertext with its 128-bit tag; CBC output is
            // the ciphertext alone.
            val encrypted = if (algorithm == CryptoAlgorithm.AGN_RNO5M1) {
                iv + Cipher.getInstance("AES/GCM/NoPadding").apply { init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(128, iv)) }.doFinal(reply)
            } else {
                Cipher.getInstance("AES/CBC/PKCS5Padding").apply { init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(iv)) }.doFinal(reply)
            }
            // The reply is given to aesDecrypt base64-encoded, and the algorithm's name labels any
            // failure.
            assertEquals(algorithm.name, String(reply), aes.aesDecrypt(Base64.encodeBase64String(encrypted)))
        }
    }

    /** Enrolls an account through the manual screens and returns the status dialog's text and the caller's ERROR result. */
    private fun enroll(routingNumber: String, beforeSubmit: () -> Unit = {}): Pair<String, String?> {
        val activity = screens<ManualEnrollment> { sdk.manualEnrollment(config("ManualOnly"), it) }
        // The first Next leaves the opening screen for the bank-details form, whose first two
        // fields take the routing and account numbers.
        activity.findViewById<AppButton>(R.id.nextButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val fields = activity.form().descendants().filterIsInstance<METextHolder>()
        fields[0].setText(routingNumber)
        fields[1].setText("12345678")
        activity.form().button("nextButton").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Ticks the first checkbox before submitting.
        activity.form().descendants().filterIsInstance<AppCheckBox>().first().isChecked = true
        beforeSubmit()
        // The dialog shown before submitting is kept, so the wait below ends only once a new
        // dialog appears.
        val earlier = ShadowDialog.getLatestDialog()
        activity.form().button("nextButton").performClick()
        idleUntil { ShadowDialog.getLatestDialog() != earlier }
        val dialog = ShadowDialog.getLatestDialog()
        // All of the dialog's texts joined with spaces, so a message can be found whichever view
        // holds it.
        val text = dialog.window!!.decorView.descendants().filterIsInstance<android.widget.TextView>().joinToString(" ") { it.text }
        // Closing the dialog finishes the workflow; the caller's ERROR extra is then read from the
        // activity's result intent.
        dialog.findViewById<View>(R.id.nextButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return text to shadowOf(activity).resultIntent.getStringExtra("ERROR")
    }

    @Test
    fun serverErrorsReachTheScreenAndTheCaller() {
        // An error answer inside the encrypted reply: the routing number fails the server's checksum.
        val (refused, refusedResult) = enroll("123456789")
        assertTrue(refused, refused.contains("Invalid routing number"))
        assertTrue(refusedResult!!, refusedResult.contains("\"transactionStatusCode\":400"))
        // A refused enrollment leaves no account on the server.
        assertTrue(server.accounts.isEmpty())

        // An error status: the server restarted, so the session token is no longer known (401).
        val (expired, expiredResult) = enroll("021000021") {
            // Runs after the form is filled but before submission. server is reassigned, so the
            // checks below read the new instance.
            ConnectPayServer.stop()
            server = ConnectPayServer.start()
        }
        assertTrue(expired, expired.contains("Invalid or expired session token"))
        assertTrue(expiredResult!!, expiredResult.contains("\"transactionStatusCode\":401"))
        assertTrue(server.accounts.isEmpty())
    }
}
