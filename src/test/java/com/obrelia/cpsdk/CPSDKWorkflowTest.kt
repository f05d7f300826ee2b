/*
 * Runs the manual enrollment workflow end to end against the local ConnectPay server through
 * CPSDKTestBase. A configuration is requested by id, and the loaded workflow starts SDKActivity
 * from a caller activity. The tests then click through its forms, waiting on the main looper after
 * each step because loading and submitting are asynchronous.
 */
package com.obrelia.cpsdk

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.obrelia.cpsdk.external.ManualEnrollment
import com.obrelia.sdk.descendants
import com.obrelia.sdk.ui.AppButton
import com.obrelia.sdk.ui.AppCheckBox
import com.obrelia.sdk.ui.SDKActivity
import com.obrelia.util.widget.METextHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CPSDKWorkflowTest : CPSDKTestBase() {
    @Test
    fun manualEnrollmentLoadsItsPagesAndStartsTheScreens() {
        // Result keeps whichever callback fires, and await() idles the main looper for up to 20
        // seconds until one of them has.
        val result = Result<ManualEnrollment>()
        sdk.manualEnrollment(config("ManualOnly"), result)
        val workflow = result.await().workflow
        assertNotNull("error: ${result.error}", workflow)

        // A bare caller activity is enough here, because the test only checks that start() asks to
        // launch SDKActivity for a result.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        workflow!!.start(activity)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SDKActivity::class.java.name, started.intent.component!!.className)
    }

    @Test
    fun unknownConfigurationIsReportedToTheCaller() {
        val result = Result<ManualEnrollment>()
        // The server has no configuration with this id, and the failure reaches onError as
        // NETWORK_ERROR instead of being thrown.
        sdk.manualEnrollment(config("NoSuchConfig"), result)
        val error = result.await().error
        assertNotNull(error)
        assertEquals(CPSDKErrorCode.NETWORK_ERROR, error!!.code)
    }

    /** Starts the manual enrollment screens and opens the account details form. */
    private fun accountDetailsScreen(): SDKActivity {
        val activity = screens<ManualEnrollment> { sdk.manualEnrollment(config("ManualOnly"), it) }
        // The Next button of the first screen, found by resource id, opens the account details
        // form; the idle lets that screen change finish before the form is read.
        activity.findViewById<AppButton>(R.id.nextButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun routingNumberOfTheWrongLengthIsRefusedOnScreen() {
        val form = accountDetailsScreen().form()
        val fields = form.descendants().filterIsInstance<METextHolder>()
        assertEquals(listOf("Routing number", "Account number"), fields.map { it.getLabelString() })
        // The fields come in layout order, so index 0 is the routing number. Five digits instead
        // of nine puts the message on the field rather than moving on.
        fields[0].setText("12345")
        fields[1].setText("12345678")
        form.descendants().filterIsInstance<AppButton>().first { it.tag == "nextButton" }.performClick()
        assertEquals("Routing number must be 9 digits", fields[0].materialEditText!!.error.toString())
    }

    @Test
    fun typedManualEnrollmentReachesTheServerDecryptedAndReturnsItsResult() {
        val activity = accountDetailsScreen()
        val details = activity.form()
        val fields = details.descendants().filterIsInstance<METextHolder>()
        fields[0].setText("021000021")
        fields[1].setText("12345678")
        details.descendants().filterIsInstance<AppButton>().first { it.tag == "nextButton" }.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // form() returns the newest widget, which is now the terms screen; its checkbox must be
        // ticked before its Next goes through.
        val terms = activity.form()
        terms.descendants().filterIsInstance<AppCheckBox>().first().isChecked = true
        terms.descendants().filterIsInstance<AppButton>().first { it.tag == "nextButton" }.performClick()
        idleUntil { ShadowDialog.getLatestDialog() != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.nextButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // single() also proves exactly one account was stored, and its JSON holds the typed values
        // in plain text.
        val stored = server.accounts.values.single()
        assertTrue(stored.toString(), stored.toString().contains("\"routingNumber\":\"021000021\""))
        assertTrue(stored.toString(), stored.toString().contains("\"accountNumber\":\"12345678\""))
        assertTrue(activity.isFinishing)
        val result = shadowOf(activity).resultIntent.getStringExtra("RESULT")!!
        assertTrue(result, result.contains("\"transactionStatus\":\"APPROVED\""))
    }
}
