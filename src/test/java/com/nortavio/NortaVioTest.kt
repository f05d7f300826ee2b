/*
 * Drives the JavaScript-facing module through Host, which runs text commands such as
 * "NortaVio.isSdkInitialized" and records each reply and event as a line. The tests read their
 * results back out of those lines. Before each test, setup fixes the device id, gives the package
 * a signature, grants notification permission, starts and resets the server with the cipher's
 * secret key, and then boots the host. Commands resolve or reject like promises. Work that
 * finishes later, such as events reaching the server, inbox updates and posted notifications, is
 * polled with waitFor. Pushes and tokens come in through FcmStandIn, and the tests check the
 * inbox, the notification tray, server events and activity launches.
 */
package com.nortavio

import android.Manifest
import android.app.NotificationManager
import android.content.pm.Signature
import android.provider.Settings
import com.dorvovio.MainActivity
import com.dorvovio.fcm.FcmStandIn
import com.dorvovio.host.Host
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig
import com.nortavio.nativeapis.HydraInitializer
import com.telverix.hydra.android.sdk.utils.Constants
import com.telverix.hydra.android.sdk.utils.XORCipher
import com.telverix.hydra.server.HydraServerStandIn
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** NortaVio's jobs as JavaScript runs them: through the module MainApplication's packages build, on the host stand-in. */
@RunWith(RobolectricTestRunner::class)
class NortaVioTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var host: Host
    /**
     * Includes nanoTime, so each test instance signs up under its own account id.
     */
    private val account = "acc-" + System.nanoTime()
    /**
     * A getter, so it is rebuilt on each read; tests edit its text. For example, replace(account,
     * "") yields "accountId":"", and removing ",\"remoteDebugLevel\":1" drops that key.
     */
    private val config get() = """{"accountId":"$account","baseUrl":"${HydraServerStandIn.BASE_URL}","sslPublicKey":"${Constants.publicKey}","remoteDebugLevel":1}"""

    @Before
    fun boot() {
        // A fixed ANDROID_ID, so the device is identified the same way in every test.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(Signature("0102"))
        // Without this grant, the notifications that the push tests look for in
        // NotificationManager would not be posted.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The server gets a supplier of the cipher's secret key and is reset, so it starts with no
        // tokens or triggers.
        HydraServerStandIn.start { XORCipher.getSecretKey() }.reset()
        // Booted last, once the server it talks to is running.
        host = Host.boot {}
    }

    @After
    fun forget() = HydraServerStandIn.reset() // its tokens and triggers are this test's

    /** What the call answers: `resolve …` or `reject …`. */
    private fun answer(line: String): String {
        // Only lines added by this command are searched, so an older answer to the same call is
        // never picked up.
        val from = host.lines.size
        host.run(line)
        // The prefix is the command name plus " → ". For "NortaVio.isSdkInitialized" and a new
        // line "NortaVio.isSdkInitialized → resolve true", the result is "resolve true". If there
        // is no such line, last throws.
        return host.lines.drop(from).last { it.startsWith(line.substringBefore(' ') + " → ") }.substringAfter("→ ")
    }

    /**
     * Payloads of every event with this name recorded since boot, in order.
     */
    private fun events(name: String) = host.lines.filter { it.startsWith("event $name ") }.map { it.substringAfter("event $name ") }

    private fun listen(vararg names: String) = names.forEach { host.run("NortaVio.addListener \"$it\"") }

    /**
     * Polls for up to 20 seconds, letting the host run for 100 ms each round; on timeout the
     * failure lists all host lines.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what: ${host.lines}" }
            host.idle(100)
        }
    }

    /**
     * The account config must resolve before signUp; the signup's custom attributes come back
     * later as custom_data at the server.
     */
    private fun signedUp() {
        assertEquals("resolve true", answer("NortaVio.setHydraAccountConfig $config"))
        assertEquals("resolve true", answer("""NortaVio.signUp {"customerId":"c1","firstName":"Ann"} {"tier":"gold"}"""))
    }

    /**
     * accountId and cuid match the config and the signed-up customer. The scope makes each push's
     * messageId distinct, for example "m-s3".
     */
    private fun hydraPush(scope: String) = mapOf(
        "senderSource" to "capillary", "accountId" to account, "messageId" to "m-$scope", "cuid" to "c1", "scope" to scope,
        "body" to JSONObject(mapOf("title" to "Sale", "message" to "Half price today")).toString(),
    )

    @Test
    fun accountConfigStartsSdk() {
        listen("onHydraSdkInitializationResult")
        // no Firebase project here: the Remote Config path of the start fails and says so
        assertTrue(events("onHydraSdkInitializationResult").single().contains("\"success\":false"))
        // Still false: the failed start did not initialize the SDK, and only the account config
        // below does.
        assertEquals("resolve false", answer("NortaVio.isSdkInitialized"))
        assertEquals("resolve true", answer("NortaVio.setHydraAccountConfig $config"))
        assertEquals("resolve true", answer("NortaVio.isSdkInitialized"))
        assertEquals("resolve true", answer("""NortaVio.updateGeoConfig {"country":"Norway","city":"Oslo"}"""))
    }

    @Test
    fun emptyAccountIdIsRefused() {
        assertEquals("reject Error setting account config: Invalid account config values",
            answer("NortaVio.setHydraAccountConfig " + config.replace(account, "")))
        // A refused config leaves the SDK uninitialized.
        assertEquals("resolve false", answer("NortaVio.isSdkInitialized"))
    }

    @Test
    fun missingRemoteDebugLevelIsRefused() {
        assertEquals("reject Error setting account config: Invalid account config values",
            answer("NortaVio.setHydraAccountConfig " + config.replace(",\"remoteDebugLevel\":1", "")))
    }

    @Test
    fun reportOfAMessageWithoutPayloadAnswersFalse() {
        // A message without a payload resolves false rather than rejecting.
        assertEquals("resolve false", answer("NortaVio.reportMessageClicked {}"))
    }

    @Test
    fun remoteConfigKeysStartSdk() {
        val keys = """{"keyForAccountId":"h_acc","keyForBaseUrl":"h_url","keyForSsl":"h_ssl","keyForRemoteDebugLevel":"h_log"}"""
        // With no values under these keys yet, the keys are refused.
        assertTrue(answer("NortaVio.setFirebaseRemoteConfigKeys $keys").startsWith("reject Error setting remote config keys"))
        // values as Remote Config would hold them once fetched
        Firebase.remoteConfig.setDefaultsAsync(mapOf("h_acc" to account, "h_url" to HydraServerStandIn.BASE_URL, "h_ssl" to Constants.publicKey, "h_log" to "1"))
        // Lets setDefaultsAsync finish before the keys are set again.
        host.idle()
        assertEquals("resolve true", answer("NortaVio.setFirebaseRemoteConfigKeys $keys"))
        assertEquals("resolve true", answer("NortaVio.isSdkInitialized"))
    }

    @Test
    fun userAndEventsReachServer() {
        signedUp()
        assertEquals("resolve true", answer("""NortaVio.signIn {"customerId":"c1"} null"""))
        assertEquals("resolve true", answer("""NortaVio.updateUser {"customerId":"c1","email":"ann@example.org"} {"plan":"basic"} null"""))
        assertEquals("resolve true", answer("""NortaVio.updatePushPreferences "c1" {"promPushOpted":true}"""))
        assertEquals("resolve true", answer("""NortaVio.reportUserEvent "purchase" {"amount":12.5,"sku":"A1"}"""))
        assertEquals("resolve true", answer("""NortaVio.signOut "c1""""))
        // Events reach the server asynchronously; the signout is awaited before the list is read.
        waitFor("the events at the server") { HydraServerStandIn.events.any { it.optString("name") == "user_signout" } }
        val events = HydraServerStandIn.events
        // Sorted, so the order of arrival does not matter; the six calls above give six events,
        // two of them user_update.
        assertEquals(listOf("purchase", "user_signin", "user_signout", "user_signup", "user_update", "user_update"), events.map { it.getString("name") }.sorted())
        assertEquals("gold", events.single { it.getString("name") == "user_signup" }.getJSONObject("attributes").getJSONObject("custom_data").getString("tier"))
        // The reported event's attributes reach the server as given, number and string alike.
        assertEquals("{\"amount\":12.5,\"sku\":\"A1\"}", events.single { it.getString("name") == "purchase" }.getJSONObject("attributes").toString())
    }

    @Test
    fun deliveredPushFillsInboxAndNotificationCenter() {
        signedUp()
        FcmStandIn.deliverMessage(app, hydraPush("s1"))
        // Each round calls answer, so the inbox is read again until it is no longer empty.
        waitFor("the message in the inbox") { answer("NortaVio.getInboxMessages") != "resolve []" }
        // The whole message object is passed back as the argument of the mark and delete calls
        // below.
        val message = JSONArray(answer("NortaVio.getInboxMessages").removePrefix("resolve ")).getJSONObject(0)
        assertEquals("Half price today", message.getJSONObject("body").getString("message"))
        assertEquals("resolve 1", answer("NortaVio.getUnreadInboxMessagesCount"))
        assertEquals("resolve true", answer("NortaVio.markInboxMessageAsRead $message"))
        waitFor("the message read") { answer("NortaVio.getUnreadInboxMessagesCount") == "resolve 0" }

        assertEquals("resolve true", answer("NortaVio.showNotificationCenter"))
        assertTrue(host.lines.any { it.startsWith("shows (InboxActivity)") && it.contains("Half price today") })
        // Registered before hiding, so the dismissal event can be recorded.
        listen("onNotificationCenterDismissed")
        assertEquals("resolve true", answer("NortaVio.hideNotificationCenterIfShowing"))
        assertTrue(host.lines.any { it.startsWith("finished: com.telverix.hydra.inbox.ui.view.InboxActivity") })

        assertEquals("resolve true", answer("NortaVio.deleteInboxMessage $message"))
        waitFor("the message deleted") { answer("NortaVio.getInboxMessages") == "resolve []" }
        // A new scope gives a new messageId, so this is a second message rather than a repeat of
        // the deleted one.
        FcmStandIn.deliverMessage(app, hydraPush("s2"))
        waitFor("the second message") { answer("NortaVio.getUnreadInboxMessagesCount") == "resolve 1" }
        assertEquals("resolve true", answer("NortaVio.deleteAllInboxMessages"))
        waitFor("the inbox emptied") { answer("NortaVio.getInboxMessages") == "resolve []" }
    }

    @Test
    fun tappedHydraNotificationReportsTheClickAndEndsOnTheAppsScreen() {
        listen("onHydraNotificationClicked")
        signedUp()
        FcmStandIn.deliverMessage(app, hydraPush("s3"))
        waitFor("the notification") { app.getSystemService(NotificationManager::class.java).activeNotifications.isNotEmpty() }
        // Sends the notification's content PendingIntent, as tapping it would.
        app.getSystemService(NotificationManager::class.java).activeNotifications.single().notification.contentIntent.send()
        // The lines below are read only after one more command has run through the host.
        host.run("NortaVio.isSdkInitialized")
        assertTrue(host.lines.toString(), host.lines.any { it == "launched: com.telverix.hydra.pushbase.action.PushActionActivity" })
        assertTrue(events("onHydraNotificationClicked").single().contains("m-s3"))
        // After the push action activity, the app's own MainActivity ends in the foreground.
        assertTrue(host.foreground is MainActivity)
    }

    @Test
    fun persistedConfigFirstOnNextStartThenTokenAndNonHydraPush() {
        listen("onHydraSdkInitializationResult", "onTokenAvailable", "onNonHydraNotificationReceived", "onNonHydraNotificationClicked")
        signedUp()
        // No token has been delivered yet.
        assertTrue(answer("NortaVio.getFCMToken").startsWith("reject TokenNotSet"))
        // the next start of the app, as MainApplication.onCreate calls it: the saved account config comes first
        HydraInitializer.initializeUsingFirebaseRemoteConfig(app)
        host.idle()
        // last(), because the boot-time start already recorded a failed result.
        assertEquals("{\"success\":true}", events("onHydraSdkInitializationResult").last())

        FcmStandIn.deliverNewToken(app, "tok-1")
        waitFor("the token") { events("onTokenAvailable").isNotEmpty() }
        // The token resolves as a JSON string, hence the quotes.
        assertEquals("resolve \"tok-1\"", answer("NortaVio.getFCMToken"))

        // A message without the fields that mark a push from the SDK's own sender is handled as
        // non-Hydra.
        FcmStandIn.deliverMessage(app, mapOf("title" to "Hi", "message" to "From elsewhere"))
        waitFor("the non-Hydra push") { events("onNonHydraNotificationReceived").isNotEmpty() }
        // Picked by channel id, so only the notification on the non-Hydra channel is tapped.
        val tray = app.getSystemService(NotificationManager::class.java).activeNotifications.single { it.notification.channelId == "non_hydra_notifications" }
        tray.notification.contentIntent.send()
        host.run("NortaVio.isSdkInitialized")
        assertTrue(events("onNonHydraNotificationClicked").single().contains("From elsewhere"))
    }
}
