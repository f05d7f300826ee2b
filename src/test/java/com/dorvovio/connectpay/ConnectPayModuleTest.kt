/*
 * Robolectric tests that drive ConnectPayModule.setupSdk through Host against a local
 * ConnectPayServer. Before each test, the server is started and Host is booted. A token and a
 * public key are stored as Host values, and setupSdk's JSON refers to them by placeholder. Host
 * commands such as tap, type and back then drive the screens the SDK shows. Each test checks the
 * single setupSdk callback line, the accounts the server stored, or its event logs.
 */
package com.dorvovio.connectpay

import android.os.Bundle
import com.dorvovio.host.Host
import com.dorvovio.host.device
import com.obrelia.cpsdk.server.ConnectPayServer
import com.google.gson.JsonObject
import com.obrelia.sdk.ui.SDKActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** ConnectPayModule's jobs as JavaScript runs them: through the module MainApplication's packages build, on the host stand-in. */
@RunWith(RobolectricTestRunner::class)
class ConnectPayModuleTest {
    private lateinit var host: Host
    private lateinit var server: ConnectPayServer
    /**
     * The nanoTime suffix gives each test instance its own customer id, so records on the server
     * can be matched to this test.
     */
    private val customer = "customer-" + System.nanoTime()

    @Before
    fun boot() {
        device()
        server = ConnectPayServer.start()
        host = Host.boot {}
        // The token is issued for the same API key that setupSdk later sends.
        host.values["connectPayToken"] = server.issueToken("local-api-key")
        host.values["connectPayPublicKey"] = server.publicKey()
    }

    /**
     * The default token is the literal text ${connectPayToken}, escaped so Kotlin leaves it for
     * Host, and ${'$'} does the same for the key. Passing a plain token, as the refused-session
     * test does, sends that text as it is.
     */
    private fun setupSdk(configId: String, token: String = "\${connectPayToken}", account: String = "") = host.run(
        """ConnectPayModule.setupSdk {"environment":"cat","apiKey":"local-api-key","accessToken":"$token",""" +
            """"encryptionKey":"${'$'}{connectPayPublicKey}","fdCustomerId":"$customer","configId":"$configId","fdAccountId":"$account"}""",
    )

    /** The one answer setupSdk's callback got. */
    private fun answer(): JSONObject =
        JSONArray(host.lines.single { it.startsWith("ConnectPayModule.setupSdk → callback ") }.substringAfter("callback ")).getJSONObject(0)

    @Test
    fun manualOnlyEnrollsTheTypedAccountAndCallsBackTheResult() {
        setupSdk(ConfigIdsDev.ManualOnly.toString())
        // The message argument prints every recorded line if the first screen never appears.
        assertTrue(host.lines.toString(), host.lines.any { it.startsWith("shows (SDKActivity): Link your bank account") })
        // the workflow's start posts the SDK's event log to the server
        assertTrue(server.eventLogs.toString(), server.eventLogs.any { it.toString().contains(customer) && it.toString().contains("DEVICE_INFO") })
        // Walks the manual flow: it types routing and account numbers, ticks the checkbox, then
        // taps next until the enrolment is submitted.
        listOf("tap nextButton", "type routingNumber 021000021", "type accountNumber 12345678", "tap nextButton",
            "tap checkbox", "tap nextButton", "tap nextButton").forEach(host::run)

        // Picks this test's customer out of all accounts the server has stored.
        val stored = server.accounts.values.single { it.toString().contains(customer) }.toString()
        assertTrue(stored, stored.contains("\"routingNumber\":\"021000021\"") && stored.contains("\"accountNumber\":\"12345678\""))
        val answer = answer()
        assertEquals("success", answer.getString("status"))
        // result is itself a JSON string inside the answer, so it is parsed a second time.
        assertEquals("APPROVED", JSONObject(answer.getString("result")).getString("transactionStatus"))
    }

    @Test
    fun eachHandledConfigIdShowsItsWorkflowsFirstScreen() {
        // Seeds an active account for this customer, so config ids that work on an existing
        // account find one when fdAccountId is set to account-1.
        server.accounts["account-1"] = JsonObject().apply {
            addProperty("fdAccountID", "account-1"); addProperty("fdCustomerID", customer)
            addProperty("routingNumber", "021000021"); addProperty("accountNumber", "12345678"); addProperty("accountStatus", "ACTIVE")
        }
        for ((configId, first) in listOf(
            ConfigIdsDev.EnrollmentBothOption to "Enter bank details manually", ConfigIdsProd.BankOnly to "Log in to your bank",
            ConfigIdsDev.ManualDepositWithAccountField to "Verify your deposits", ConfigIdsDev.CloseAccount to "Close your account",
            ConfigIdsProd.UpdateEnrollment to "Update bank details",
        )) {
            // Clearing the lines keeps each config id's check to the screens of its own run.
            host.lines.clear()
            setupSdk(configId.toString(), account = "account-1")
            assertTrue("$configId: ${host.lines}", host.lines.any { it.startsWith("shows (SDKActivity):") && first in it })
            // Backs out of the flow before the next config id starts.
            host.run("back")
        }
    }

    @Test
    fun unknownConfigIdCallsBackUnsupported() {
        setupSdk("NoSuchConfig")
        assertEquals("""{"message":"Unsupported configId"}""", answer().toString())
        // Checks that no activity of the SDK's package was launched for an unknown config id.
        assertTrue(host.lines.none { it.startsWith("launched: com.obrelia") })
    }

    @Test
    fun backingOutOfTheScreensCallsBackCancelled() {
        setupSdk(ConfigIdsProd.ManualOnly.toString())
        host.run("back")
        val answer = answer()
        // Reads status, message and code in that order; on a cancel, code is present as an empty
        // string.
        assertEquals(listOf("cancelled", "ConnectPay flow cancelled.", ""), listOf("status", "message", "code").map(answer::getString))
    }

    @Test
    fun refusedSessionCallsBackTheErrorCodeValue() {
        setupSdk(ConfigIdsDev.ManualOnly.toString(), token = "expired-token")
        val answer = answer()
        // The server refuses a token it never issued, and the answer carries the numeric error
        // code.
        assertEquals(991007, answer.getInt("code")) // CPSDKErrorCode.NETWORK_ERROR
        assertTrue(answer.toString(), answer.getString("message").contains("Invalid or expired session token"))
        assertTrue(host.lines.none { it.startsWith("launched: com.obrelia") })
    }

    @Test
    fun aScreenBroughtBackInANewProcessEndsAndCheckSessionInterruptedSaysSoOnce() {
        // Android brings the flow's screen back from its saved state; setupSdk ran in the process that died
        val screen = Robolectric.buildActivity(SDKActivity::class.java).create(Bundle())
        // An SDKActivity created with a saved Bundle finishes itself at once, because no setupSdk
        // ran in this process.
        assertTrue(screen.get().isFinishing)
        host.run("ConnectPayModule.checkSessionInterrupted")
        host.run("ConnectPayModule.checkSessionInterrupted")
        // The first check reports true and the second false, so the interruption is reported only
        // once.
        assertEquals(
            listOf("ConnectPayModule.checkSessionInterrupted → callback [true]", "ConnectPayModule.checkSessionInterrupted → callback [false]"),
            host.lines.filter { it.startsWith("ConnectPayModule") },
        )
    }
}
