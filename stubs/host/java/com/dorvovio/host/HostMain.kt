// Entry of the React Native host stand-in (see Host.kt): `HostMain <calls file>` boots the app under Robolectric
// and runs the file's lines, one call or action a line, printing what comes back.
package com.dorvovio.host

import android.Manifest
import android.content.pm.Signature
import android.provider.Settings
import androidkeystore.AndroidKeyStoreStandIn
import com.garsatia.server.GarsatiaServer
import com.obrelia.cpsdk.server.ConnectPayServer
import com.telverix.hydra.android.sdk.utils.XORCipher
import com.telverix.hydra.server.HydraServerStandIn
import java.io.File
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HostRun {
    @Test
    fun run() {
        device()
        // the local stand-ins of the servers the app talks to
        GarsatiaServer.start()
        HydraServerStandIn.start { XORCipher.getSecretKey() }
        val connectPay = ConnectPayServer.start()
        val host = Host.boot()
        // what the app's JavaScript gets from its backend for setupSdk: a ConnectPay session token and public key
        host.values["connectPayToken"] = connectPay.issueToken("local-api-key")
        host.values["connectPayPublicKey"] = connectPay.publicKey()
        File(System.getProperty("host.calls")).readLines().forEach(host::run)
    }
}

/** What a device has and Robolectric doesn't: a key store, a CA store, an Android id, a signed package; notifications allowed. */
fun device() {
    val app = RuntimeEnvironment.getApplication()
    // the JVM's CA store is a JKS file; ConnectPay puts a provider first whose default store type can't read it
    java.security.Security.setProperty("keystore.type", "jks")
    AndroidKeyStoreStandIn.install()
    Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "host-device")
    shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(Signature("0102"))
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
}

object HostMain {
    @JvmStatic
    fun main(args: Array<String>) {
        System.setProperty("host.calls", File(args[0]).absolutePath)
        val result = JUnitCore.runClasses(HostRun::class.java)
        result.failures.forEach { println("host failed: ${it.trace}") }
        System.exit(if (result.wasSuccessful()) 0 else 1)
    }
}
