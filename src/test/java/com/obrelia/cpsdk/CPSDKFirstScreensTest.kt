/*
 * Starts each CPSDK workflow with its configuration id and checks the first screen it shows. Every
 * test calls assertFirstScreen, passing the expected widget class name, the visible texts in
 * view-tree order, and a start lambda that calls the matching sdk method with the loaded
 * configuration and callback. For payment workflows, it first waits for the progress view to go
 * and checks the single transaction the server recorded. Some tests then act on the screen through
 * then. Workflows that need an existing account read account inside their start lambda, so the
 * server holds that account before the workflow loads.
 */
package com.obrelia.cpsdk

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonObject
import com.obrelia.cpsdk.external.ACHAuthorize
import com.obrelia.cpsdk.external.ACHPurchase
import com.obrelia.cpsdk.external.AccountValidation
import com.obrelia.cpsdk.external.AccountValidationRequest
import com.obrelia.cpsdk.external.BothEnrollment
import com.obrelia.cpsdk.external.CPConfiguration
import com.obrelia.cpsdk.external.CloseAccount
import com.obrelia.cpsdk.external.CloseAccountRequest
import com.obrelia.cpsdk.external.ConfigurationCallback
import com.obrelia.cpsdk.external.GuestCheckout
import com.obrelia.cpsdk.external.ManualDeposit
import com.obrelia.cpsdk.external.PWMBEnrollment
import com.obrelia.cpsdk.external.PaymentRequest
import com.obrelia.cpsdk.external.RelinkAccount
import com.obrelia.cpsdk.external.RelinkAccountRequest
import com.obrelia.cpsdk.external.StreamLinedEnrollment
import com.obrelia.cpsdk.external.UpdateEnrollment
import com.obrelia.cpsdk.external.Workflow
import com.obrelia.sdk.descendants
import com.obrelia.sdk.ui.BaseWidgetView
import com.obrelia.sdk.ui.SDKActivity
import com.obrelia.util.widget.METextHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Each CPSDK workflow, started with its config id as the ConnectPay server serves it, shows its first screen. */
@RunWith(RobolectricTestRunner::class)
class CPSDKFirstScreensTest : CPSDKTestBase() {
    /** An account the server keeps enrolled for customer-1, for the workflows that act on one. */
    private val account by lazy {
        // Lazy, so the account is put on the server only in tests that read it. The first read
        // stores it, and every read returns "account-1".
        server.accounts["account-1"] = JsonObject().apply {
            addProperty("fdAccountID", "account-1"); addProperty("fdCustomerID", "customer-1")
            addProperty("routingNumber", "021000021"); addProperty("accountNumber", "12345678")
            addProperty("accountStatus", "ACTIVE")
        }
        "account-1"
    }

    /**
     * Every payment is 10.00 USD by ACH; only the id differs between tests.
     */
    private fun payment(id: String) = PaymentRequest("10.00", "D", "USD", id, "N", "ACH", null, null, null)

    /**
     * Loads [configId] through [start], starts the workflow from a caller activity, builds the SDKActivity it asks
     * for and checks the widget shown and every text visible on screen outside the fields (toolbar title
     * first); a payment screen first shows progress until its transaction of type [sends], for 10.00 from the
     * customer's account, is done on the server; [then] goes on from that screen.
     */
    private fun <T : Workflow> assertFirstScreen(
        configId: String, widget: String, texts: List<String>, sends: String? = null,
        then: SDKActivity.() -> Unit = {}, start: (CPConfiguration, ConfigurationCallback<T>) -> Unit
    ) {
        // The start lambda receives the configuration for configId and the callback, and screens
        // yields the SDKActivity that the workflow launches.
        val activity = screens<T> { start(config(configId), it) }
        if (sends != null) {
            // The !! fails the test if the activity has no progress view; the loop waits until the
            // view is GONE, meaning the payment finished.
            idleUntil { activity.progressView!!.visibility == View.GONE }
            // single() also asserts that the workflow sent exactly one transaction.
            val transaction = server.transactions.single()
            // For purchasePaymentPays this compares ["purchase", "account-1", "10.00"] with the
            // transaction's type, fdAccountID and amount.
            assertEquals(listOf(sends, account, "10.00"), listOf("type", "fdAccountID", "amount").map { transaction[it].asString })
        }
        val views = activity.window.decorView.descendants()
        // Exactly one widget view must be on screen; its simple class name is compared.
        assertEquals(widget, views.filterIsInstance<BaseWidgetView>().single().javaClass.simpleName)
        // EditTexts are skipped because their text is input, not label; hidden and empty views are
        // dropped too. The rest keep view-tree order, so the toolbar title comes first.
        assertEquals(texts, views.filter { it is TextView && it !is EditText && it.isShown && it.text.isNotEmpty() }
            .map { (it as TextView).text.toString() })
        // then runs with the activity as receiver, on the screen just checked.
        activity.then()
    }

    @Test
    fun bothEnrollmentOffersBankLoginAndManualEntry() = assertFirstScreen<BothEnrollment>("EnrollmentBothOption",
        "CPEnrollmentOptionWidgetView", listOf("Link your bank account", "Log in to your bank or enter its details.",
            "Log in to your bank", "Enter bank details manually")) { c, cb -> sdk.bothEnrollment(c, null, cb) }

    /**
     * "Log in to your bank" appears twice: once in the screen's text and once as its button.
     */
    @Test
    fun pwmbEnrollmentOffersBankLogin() = assertFirstScreen<PWMBEnrollment>("BankOnly", "CPBankOnlyWidgetView",
        listOf("Log in to your bank", "Link your account through your bank's login.", "Log in to your bank")
    ) { c, cb -> sdk.pwmbEnrollment(c, null, cb) }

    @Test
    fun manualDepositAsksForTheTwoDeposits() = assertFirstScreen<ManualDeposit>("ManualDeposit", "CPManualDepositWidgetView",
        listOf("Verify your deposits", "Enter the two deposits we made", "Verify")
    ) { c, cb -> sdk.manualDeposit(c, AccountValidationRequest(accountNumber = "12345678"), cb) }

    /**
     * After two fields are filled and Next is pressed, the same widget remains and the activity is
     * not finishing.
     */
    @Test
    fun manualDepositWithOnlyTheFirstDepositStaysOnTheScreen() = assertFirstScreen<ManualDeposit>("ManualDeposit",
        "CPManualDepositWidgetView", listOf("Verify your deposits", "Enter the two deposits we made", "Verify"), then = {
            val fields = form().descendants().filterIsInstance<METextHolder>()
            fields[0].setText("12345678")
            fields[1].setText("0.12")
            findViewById<View>(R.id.nextButton).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals("CPManualDepositWidgetView", form().javaClass.simpleName)
            assertFalse(isFinishing)
        }) { c, cb -> sdk.manualDeposit(c, AccountValidationRequest(accountNumber = "12345678"), cb) }

    /**
     * The close reason from the request is prefilled in the visible field. Pressing Next closes
     * the account on the server, and a dialog follows.
     */
    @Test
    fun closeAccountClosesTheRequestsAccountForItsReason() = assertFirstScreen<CloseAccount>("CloseAccount",
        "CPCommonWidgetView", listOf("Close your account", "Close the linked bank account", "Close account"), then = {
            assertEquals("Moving banks", window.decorView.descendants().filterIsInstance<EditText>().single { it.isShown }.text.toString())
            findViewById<View>(R.id.nextButton).performClick()
            idleUntil { ShadowDialog.getLatestDialog() != null }
            assertEquals(listOf("CLOSED", "Moving banks"), listOf("accountStatus", "closeReason").map { server.accounts[account]!![it].asString })
            assertEquals(account, server.lastRequests["close"]!!["account"].asJsonArray[0].asJsonObject["fdAccountID"].asString)
        }) { c, cb -> sdk.closeAccount(c, CloseAccountRequest(account, "Moving banks"), cb) }

    /**
     * The account id is set on the configuration itself through copy.
     */
    @Test
    fun updateEnrollmentShowsTheBankDetailsForm() = assertFirstScreen<UpdateEnrollment>("UpdateEnrollment",
        "CPUpdateBankDetailsWidgetView", listOf("Update bank details", "Bank details", "I agree to the updated terms", "Update")) { c, cb -> sdk.updateEnrollment(c.copy(fdAccountID = account), null, cb) }

    @Test
    fun accountValidationOffersToValidate() = assertFirstScreen<AccountValidation>("AccountValidations",
        "CPCommonWidgetView", listOf("Validate your account", "Account", "Validate")
    ) { c, cb -> sdk.accountValidation(c, AccountValidationRequest(fdAccountID = account), cb) }

    @Test
    fun streamLinedEnrollmentShowsTermsAndBankLogin() = assertFirstScreen<StreamLinedEnrollment>("StreamLinedEnrollment",
        "CPStreamlinedEnrollmentWidget", listOf("Link your bank", "Link your bank",
            "By continuing you accept the Terms and the Privacy policy.", "Log in to your bank")
    ) { c, cb -> sdk.streamLinedEnrollment(c, null, cb) }

    @Test
    fun relinkAccountOffersBankLogin() = assertFirstScreen<RelinkAccount>("RelinkAccount", "CPRelinkWidgetView",
        listOf("Relink your bank", "Log in to your bank again to relink the account.", "Log in to your bank")
    ) { c, cb -> sdk.relinkAccount(c, RelinkAccountRequest(account, "relink-1"), cb) }

    /**
     * "purchase" is the transaction type that the server must record for this workflow.
     */
    @Test
    fun purchasePaymentPays() = assertFirstScreen<ACHPurchase>("ACHPurchase", "CPACHPurchaseWidgetView",
        listOf("Payment"), "purchase") { c, cb -> sdk.purchasePayment(c.copy(fdAccountID = account), payment("purchase-1"), cb) }

    @Test
    fun authorizePaymentAuthorizes() = assertFirstScreen<ACHAuthorize>("ACHAuthorize",
        "CPACHAuthorizeWidgetView", listOf("Payment"), "authorize"
    ) { c, cb -> sdk.authorizePayment(c.copy(fdAccountID = account), payment("authorize-1"), cb) }

    @Test
    fun guestCheckoutShowsTermsAndBankLogin() = assertFirstScreen<GuestCheckout>("GuestCheckout", "CPGuestCheckoutWidgetView",
        listOf("Guest checkout", "Pay as a guest", "By continuing you accept the privacy policy.", "Log in to your bank")) { c, cb -> sdk.guestCheckout(c, null, cb) }
}
