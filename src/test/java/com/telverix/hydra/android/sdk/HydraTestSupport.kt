/*
 * Gives each Hydra test a clean device and a way to wait on asynchronous results. device() sets an
 * Android id and a package signature, drops HydraAPI instances and the Room singleton, and
 * restarts and resets HydraServerStandIn with XORCipher's secret. It must therefore run before an
 * instance is built with config().
 */
package com.telverix.hydra.android.sdk

import android.app.Application
import android.content.pm.Signature
import android.provider.Settings
import com.telverix.hydra.android.sdk.database.db.HydraRoomDB
import com.telverix.hydra.android.sdk.utils.LogType
import com.telverix.hydra.android.sdk.utils.XORCipher
import com.telverix.hydra.server.HydraServerStandIn
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A device as the SDK meets it (an Android id, a signed package) and Hydra's server stand-in, fresh for each test. */
object HydraTestSupport {
    const val PIN = "kkiLhAWpoqqIM2wplagilwLEapjyrG41U8rJIQvBO98="

    fun device(): Application {
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(Signature("0102"))
        HydraAPI.clearInstances()
        HydraRoomDB.INSTANCE = null
        HydraServerStandIn.start { XORCipher.getSecretKey() }.reset()
        return app
    }

    fun config(app: Application, accountId: String = "acc-1") =
        HydraConfig.Builder(app, accountId).baseURL(HydraServerStandIn.BASE_URL).sslPublicKey(PIN)

    fun await(timeoutMs: Long = 15000, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        // Polls every 50 ms until the deadline. The final check is the one asserted, so a
        // condition met just at the deadline still passes.
        while (!condition() && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertTrue("condition not met in ${timeoutMs}ms", condition())
    }
}
