package com.obrelia.cpsdk

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.obrelia.cpsdk.external.CPConfiguration
import com.obrelia.cpsdk.external.CPSDK
import com.obrelia.cpsdk.external.CPSDKError
import com.obrelia.cpsdk.external.ConfigurationCallback
import com.obrelia.cpsdk.external.Environment
import com.obrelia.cpsdk.external.Workflow
import com.obrelia.cpsdk.server.ConnectPayServer
import com.obrelia.sdk.descendants
import com.obrelia.sdk.ui.BaseWidgetView
import com.obrelia.sdk.ui.SDKActivity
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.security.Security
import java.time.Duration

/** Runs the main looper, its clock included, until [done] or 20 seconds have passed. */
fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 20000
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(20)
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/** What the CPSDK tests share: ConnectPay's server stand-in, a CPSDK on it, a session's configuration, the SDK screens. */
abstract class CPSDKTestBase {
    protected lateinit var server: ConnectPayServer
    protected lateinit var sdk: CPSDK

    @Before
    fun startSdk() {
        // The JVM's default key store type (PKCS12) would resolve to the SDK's spongycastle provider, which
        // refuses Conscrypt's password-less trust store load; a device uses its own CA store there.
        Security.setProperty("keystore.type", "jks")
        server = ConnectPayServer.start()
        sdk = CPSDK("local-api-key", Environment.SANDBOX, RuntimeEnvironment.getApplication(), false)
    }

    @After
    fun stopSdk() {
        sdk.destroy()
        ConnectPayServer.stop()
        Crypto.init(CryptoAlgorithm.DEFAULT.version)
    }

    protected fun config(configId: String) = CPConfiguration(
        apiKey = "local-api-key", configId = configId, tokenId = server.issueToken("local-api-key"),
        publicKey = server.publicKey(), fdCustomerId = "customer-1", postUrl = ConnectPayServer.postUrl()
    )

    protected class Result<T : Workflow> : ConfigurationCallback<T> {
        var workflow: T? = null
        var error: CPSDKError? = null
        override fun onSuccess(workflow: T) { this.workflow = workflow }
        override fun onError(error: CPSDKError) { this.error = error }
        fun await() = also { idleUntil { workflow != null || error != null } }
    }

    /** Starts a workflow's screens as the caller would and returns the SDK activity. */
    protected fun <T : Workflow> screens(start: (Result<T>) -> Unit): SDKActivity {
        val result = Result<T>().also(start).await()
        assertNotNull("error: ${result.error?.code} ${result.error?.message}", result.workflow)
        val caller = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        result.workflow!!.start(caller)
        val intent = shadowOf(caller).nextStartedActivityForResult.intent
        return Robolectric.buildActivity(SDKActivity::class.java, intent).setup().get()
            .also { shadowOf(Looper.getMainLooper()).idle() }
    }

    protected fun SDKActivity.form() = window.decorView.descendants().filterIsInstance<BaseWidgetView>().last()
}
