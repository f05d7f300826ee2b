package com.obrelia.cpsdk

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.obrelia.cpsdk.external.CPConfiguration
import com.obrelia.cpsdk.external.CPSDK
import com.obrelia.cpsdk.external.CPSDKError
import com.obrelia.cpsdk.external.ConfigurationCallback
import com.obrelia.cpsdk.external.Environment
import com.obrelia.cpsdk.external.ManualEnrollment
import com.obrelia.cpsdk.server.ConnectPayServer
import com.obrelia.sdk.descendants
import com.obrelia.sdk.di.KoinContext
import com.obrelia.sdk.ui.AppButton
import com.obrelia.sdk.ui.AppCheckBox
import com.obrelia.sdk.ui.BaseWidgetView
import com.obrelia.sdk.ui.SDKActivity
import com.obrelia.util.widget.METextHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.security.Security

@RunWith(RobolectricTestRunner::class)
class CPSDKWorkflowTest {
    private lateinit var server: ConnectPayServer
    private lateinit var sdk: CPSDK

    @Before
    fun setUp() {
        // The JVM's default key store type (PKCS12) would resolve to the SDK's spongycastle provider, which
        // refuses Conscrypt's password-less trust store load; a device uses its own CA store there.
        Security.setProperty("keystore.type", "jks")
        // A test harness Koin left by the framework's tests would be reused by CPSDK without its modules.
        KoinContext.koinApplication?.close()
        KoinContext.koinApplication = null
        server = ConnectPayServer.start()
        sdk = CPSDK("local-api-key", Environment.SANDBOX, RuntimeEnvironment.getApplication(), false)
    }

    @After
    fun tearDown() {
        sdk.destroy()
        ConnectPayServer.stop()
    }

    private fun config(configId: String) = CPConfiguration(
        apiKey = "local-api-key", configId = configId, tokenId = server.issueToken("local-api-key"),
        publicKey = server.publicKey(), fdCustomerId = "customer-1", postUrl = ConnectPayServer.postUrl()
    )

    private class Result<T : com.obrelia.cpsdk.external.Workflow> : ConfigurationCallback<T> {
        var workflow: T? = null
        var error: CPSDKError? = null
        override fun onSuccess(workflow: T) { this.workflow = workflow }
        override fun onError(error: CPSDKError) { this.error = error }
        fun await(): Result<T> {
            val end = System.currentTimeMillis() + 20000
            while (workflow == null && error == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            return this
        }
    }

    @Test
    fun manualEnrollmentLoadsItsPagesAndStartsTheScreens() {
        val result = Result<ManualEnrollment>()
        sdk.manualEnrollment(config("ManualOnly"), result)
        val workflow = result.await().workflow
        assertNotNull("error: ${result.error}", workflow)

        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        workflow!!.start(activity)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SDKActivity::class.java.name, started.intent.component!!.className)
    }

    @Test
    fun unknownConfigurationIsReportedToTheCaller() {
        val result = Result<ManualEnrollment>()
        sdk.manualEnrollment(config("NoSuchConfig"), result)
        val error = result.await().error
        assertNotNull(error)
        assertEquals(CPSDKErrorCode.NETWORK_ERROR, error!!.code)
    }

    /** Starts the manual enrollment screens and opens the account details form. */
    private fun accountDetailsScreen(): SDKActivity {
        val result = Result<ManualEnrollment>()
        sdk.manualEnrollment(config("ManualOnly"), result)
        val caller = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        result.await().workflow!!.start(caller)
        val intent = shadowOf(caller).nextStartedActivityForResult.intent
        val activity = Robolectric.buildActivity(SDKActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<AppButton>(R.id.nextButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun SDKActivity.form() = window.decorView.descendants().filterIsInstance<BaseWidgetView>().last()

    @Test
    fun routingNumberOfTheWrongLengthIsRefusedOnScreen() {
        val form = accountDetailsScreen().form()
        val fields = form.descendants().filterIsInstance<METextHolder>()
        assertEquals(listOf("Routing number", "Account number"), fields.map { it.getLabelString() })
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

        val terms = activity.form()
        terms.descendants().filterIsInstance<AppCheckBox>().first().isChecked = true
        terms.descendants().filterIsInstance<AppButton>().first { it.tag == "nextButton" }.performClick()
        val end = System.currentTimeMillis() + 20000
        while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.nextButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val stored = server.accounts.values.single()
        assertTrue(stored.toString(), stored.toString().contains("\"routingNumber\":\"021000021\""))
        assertTrue(stored.toString(), stored.toString().contains("\"accountNumber\":\"12345678\""))
        assertTrue(activity.isFinishing)
        val result = shadowOf(activity).resultIntent.getStringExtra("RESULT")!!
        assertTrue(result, result.contains("\"transactionStatus\":\"APPROVED\""))
    }
}
