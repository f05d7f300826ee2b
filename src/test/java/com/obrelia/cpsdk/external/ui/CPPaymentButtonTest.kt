/*
 * Builds CPPaymentButton from XML-style attributes, checks the label it derives from them, and
 * shows that a click loads a workflow only once the caller has set every input. The local
 * ConnectPay server issues the token and public key that the final configuration needs.
 */
package com.obrelia.cpsdk.external.ui

import androidx.appcompat.app.AppCompatActivity
import com.obrelia.cpsdk.R
import com.obrelia.cpsdk.external.ACHAuthorize
import com.obrelia.cpsdk.external.CPConfiguration
import com.obrelia.cpsdk.external.CPSDKError
import com.obrelia.cpsdk.external.ConfigurationCallback
import com.obrelia.cpsdk.external.Environment
import com.obrelia.cpsdk.external.PaymentRequest
import com.obrelia.cpsdk.external.Workflow
import com.obrelia.cpsdk.idleUntil
import com.obrelia.cpsdk.server.ConnectPayServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.security.Security

@RunWith(RobolectricTestRunner::class)
class CPPaymentButtonTest {
    private lateinit var server: ConnectPayServer

    @Before
    fun setUp() {
        // This test does not extend CPSDKTestBase, so it repeats that class's key store setting
        // before the server starts.
        Security.setProperty("keystore.type", "jks")
        server = ConnectPayServer.start()
    }

    @After
    fun tearDown() = ConnectPayServer.stop()

    /**
     * The button needs a real activity context, and its attributes arrive as an attribute set, as
     * they would from a layout.
     */
    private fun button(mode: String) = CPPaymentButton(
        Robolectric.buildActivity(AppCompatActivity::class.java).setup().get(),
        Robolectric.buildAttributeSet().addAttribute(R.attr.defaultButton, "true")
            .addAttribute(R.attr.accountNumber, "12345678").addAttribute(R.attr.paymentMode, mode).build(),
    )

    @Test
    fun readsItsAttributesAndItsClickLoadsThePaymentModesWorkflow() {
        assertEquals("Guest checkout", button("guest_checkout").text.toString())
        val button = button("authorize")
        // In authorize mode the label ends with the last four digits of the accountNumber
        // attribute, 12345678 giving 5678.
        assertEquals("Pay with bank •••• 5678", button.text.toString())

        var loaded: Workflow? = null
        button.setConfiguration(object : ConfigurationCallback<Workflow> {
            override fun onSuccess(workflow: Workflow) { loaded = workflow }
            // Any error reported to the callback throws, so a failed load cannot look like a
            // still-pending one.
            override fun onError(error: CPSDKError) = throw AssertionError("${error.code} ${error.message}")
        })
        button.performClick() // nothing to pay with yet: no SDK call
        button.apiKey = "local-api-key"
        button.environment = Environment.SANDBOX
        button.paymentRequest = PaymentRequest("10.00", "D", "USD", "account-1", "N", "ACH", null, null, null)
        button.performClick()
        // The API key, environment and payment request are still not enough: without a
        // cpConfiguration no workflow arrives.
        assertNull(loaded)
        button.cpConfiguration = CPConfiguration(
            apiKey = "local-api-key", configId = "ACHAuthorize", tokenId = server.issueToken("local-api-key"),
            publicKey = server.publicKey(), fdCustomerId = "customer-1", postUrl = ConnectPayServer.postUrl()
        )
        button.performClick()
        idleUntil { loaded != null }
        // The configId ACHAuthorize decides the workflow type the callback receives.
        assertTrue(loaded.toString(), loaded is ACHAuthorize)
    }
}
