/*
 * Runs the RNGarsatia React Native module under Robolectric against a GarsatiaServer started for
 * each test. The module is taken from the package list that MainApplication's ReactNativeHost
 * builds. setUp installs AndroidKeyStoreStandIn before the server and the ReactApplicationContext
 * are created. tearDown clears GarsatiaSDK before stopping the server, so no SDK state reaches the
 * next test. The tests check three things: a device id stays the same across an SDK cleanup, no
 * callback fires without an activity, and a fingerprint for the customer reaches the server.
 */
package com.tellario.garsatia

import android.app.Activity
import android.os.Looper
import androidkeystore.AndroidKeyStoreStandIn
import com.dorvovio.MainApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.garsatia.core.GarsatiaSDK
import com.garsatia.server.GarsatiaServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** RNGarsatia as MainApplication registers it, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class RNGarsatiaTest {
    private lateinit var server: GarsatiaServer
    private lateinit var context: ReactApplicationContext

    @Before
    fun setUp() {
        AndroidKeyStoreStandIn.install()
        server = GarsatiaServer.start()
        context = ReactApplicationContext(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() {
        GarsatiaSDK.cleanup()
        server.stop()
    }

    private fun module(withActivity: Boolean = true): ReactNativeGarsatiaModule {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        // getPackages is protected on ReactNativeHost, so reflection opens it to read the app's
        // registered list. single() fails the test if the Garsatia package is registered zero
        // times or more than once.
        val getPackages = ReactNativeHost::class.java.getDeclaredMethod("getPackages").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        val packages = getPackages.invoke(app.reactNativeHost) as List<ReactPackage>
        val module = packages.filterIsInstance<ReactNativeGarsatiaPackage>().single().createNativeModules(context).single { it.name == "RNGarsatia" }
        // Without onHostResume the context has no current activity, which is the case the
        // no-callback test uses.
        if (withActivity) context.onHostResume(Robolectric.buildActivity(Activity::class.java).setup().get())
        return module as ReactNativeGarsatiaModule
    }

    private fun deviceId(module: ReactNativeGarsatiaModule): Any? {
        // This value tells a callback that never ran apart from one that passed null. It is read
        // right after the call, so a callback that comes later still counts as not called.
        var result: Any? = "not called"
        module.getDeviceId("key-1", Callback { args -> result = args.single() })
        return result
    }

    @Test
    fun getDeviceIdGivesTheSameStoredIdEachTime() {
        val module = module()
        val first = deviceId(module) as String
        // Clearing the SDK between the two reads shows that the second id comes from storage, not
        // from the live instance.
        GarsatiaSDK.cleanup()
        val second = deviceId(module)

        // The expected form is rvnand-0- followed by 64 uppercase hex digits; first also serves as
        // the failure message.
        assertTrue(first, first.matches(Regex("rvnand-0-[0-9A-F]{64}")))
        assertEquals(first, second)
    }

    @Test
    fun getDeviceIdWithoutActivityNeverCallsBack() {
        assertEquals("not called", deviceId(module(withActivity = false)))
    }

    @Test
    fun trackDeviceFingerprintLeavesAFingerprintForTheCustomer() {
        module().trackDeviceFingerprint("key-1", "cust-7")

        // Polls for up to 30 seconds, idling the main looper each round so work posted there can
        // run, with a 50 ms sleep between rounds.
        val deadline = System.currentTimeMillis() + 30_000
        while (server.fingerprintsFor("cust-7").isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle() // the location task answers on the main thread
            Thread.sleep(50)
        }
        // On timeout, or when more than one fingerprint arrives, the error message lists every
        // report and fingerprint the server received.
        val fingerprint = server.fingerprintsFor("cust-7").singleOrNull() ?: error("reports: " + server.reports() + " fingerprints: " + server.fingerprints())
        assertEquals(GarsatiaSDK.getSharedInstance()!!.deviceId, fingerprint.getAsJsonObject("android").get("deviceId").asString)
        // single() also checks that the server saw exactly one API key across all requests.
        assertEquals("key-1", server.apiKeys().single())
    }
}
