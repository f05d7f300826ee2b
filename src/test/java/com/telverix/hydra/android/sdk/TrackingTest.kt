package com.telverix.hydra.android.sdk

import android.provider.Settings
import com.telverix.hydra.android.sdk.utils.XORCipher
import com.telverix.hydra.server.HydraServerStandIn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TrackingTest {
    @Test
    fun eventsReachServer() {
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "dev1")
        org.robolectric.shadows.ShadowLog.stream = System.out
        HydraAPI.initializeConsoleLogger(com.telverix.hydra.android.sdk.utils.LogType.VERBOSE)
        org.robolectric.Shadows.shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(android.content.pm.Signature("0102"))
        HydraServerStandIn.start { XORCipher.getSecretKey() }
        val api = HydraAPI.instanceWithConfig(app, HydraConfig.Builder(app, "acc1").debugLevel(com.telverix.hydra.android.sdk.utils.LogType.VERBOSE).baseURL(HydraServerStandIn.BASE_URL)
            .sslPublicKey("kkiLhAWpoqqIM2wplagilwLEapjyrG41U8rJIQvBO98=").build())
        api.pushUserSignin("u1", "A")
        val deadline = System.currentTimeMillis() + 15000
        while (HydraServerStandIn.events.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(100)
        println("CLIENTS " + HydraServerStandIn.clients.size + " EVENTS " + HydraServerStandIn.events)
        assertEquals(1, HydraServerStandIn.events.size)
    }
}
