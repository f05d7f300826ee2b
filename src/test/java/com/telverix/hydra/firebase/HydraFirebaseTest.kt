/*
 * Drives Hydra's Firebase messaging path under Robolectric through FcmStandIn. It covers new
 * tokens reported to the server, Hydra payloads posted as notifications, and other payloads handed
 * to NonHydraPushListener instances. setUp prepares the device, grants notification permission,
 * installs a WorkManager that runs work inline, builds an instance for acc1 with a notification
 * icon, and stores cuid1 as the CUID that Hydra payloads carry. The local await idles the main
 * looper on every poll, so posts to it run while the test waits.
 */
package com.telverix.hydra.firebase

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.dorvovio.fcm.FcmStandIn
import com.google.firebase.messaging.RemoteMessage
import com.telverix.hydra.android.sdk.HydraAPI
import com.telverix.hydra.android.sdk.HydraTestSupport
import com.telverix.hydra.android.sdk.NotificationConfig
import com.telverix.hydra.android.sdk.utils.SharedPrefsHelper
import com.telverix.hydra.firebase.listener.NonHydraPushListener
import com.telverix.hydra.pushbase.HydraPushApi
import com.telverix.hydra.pushbase.listener.HydraPushNotificationListener
import com.telverix.hydra.pushbase.notification.model.NotificationPayload
import com.telverix.hydra.server.HydraServerStandIn
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HydraFirebaseTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Read afresh on each access, so it reflects notifications posted since the last check.
     */
    private val notifications get() = app.getSystemService(NotificationManager::class.java).activeNotifications

    @Before
    fun setUp() {
        HydraTestSupport.device()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The executor runs each task on the calling thread. setDelegate makes this the
        // WorkManager instance the SDK gets, so enqueued work runs at once.
        val work = Configuration.Builder().setExecutor { it.run() }.build()
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, work, WorkManagerTaskExecutor(work.taskExecutor), true))
        HydraAPI.instanceWithConfig(app, HydraTestSupport.config(app, "acc1")
            .notificationConfig(NotificationConfig(android.R.drawable.ic_dialog_info, -1)).build())
        SharedPrefsHelper.write("CUID", "cuid1")
    }

    @After
    fun tearDown() {
        HydraServerStandIn.stop()
        HydraAPI.clearInstances()
    }

    private fun await(condition: () -> Boolean) = HydraTestSupport.await {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    /**
     * Keeps the attributes of user_update events whose updateType is fcmToken.
     */
    private fun tokenUpdates() = HydraServerStandIn.events.filter { it.getString("name") == "user_update" }
        .map { it.getJSONObject("attributes") }.filter { it.optString("updateType") == "fcmToken" }

    @Test
    fun newTokenIsStoredAndSentOnceAsAutoUpdate() {
        FcmStandIn.deliverNewToken(app, "token-1")
        await { tokenUpdates().isNotEmpty() }
        // Delivering the same token again must not send a second update. The sleep gives any such
        // send time to arrive, and single() fails if one did.
        FcmStandIn.deliverNewToken(app, "token-1")
        Thread.sleep(1500)
        val update = tokenUpdates().single()
        assertTrue(update.getBoolean("auto_generated"))
        assertEquals("token-1", update.getJSONArray("tokens").getJSONObject(0).getString("interface_id"))
    }

    @Test
    fun hydraPayloadIsPostedAsHydraNotification() {
        // the app's push listener (NortaVio registers one), without which Hydra has no message handler
        val shown = CopyOnWriteArrayList<String>()
        HydraPushApi.getInstance().registerPushNotificationListener(object : HydraPushNotificationListener {
            override fun onNotificationShown(context: Context, payload: NotificationPayload) { shown += payload.scope }
        })
        // senderSource, accountId and cuid match the set-up, so this message is handled as
        // Hydra's; its body is JSON text.
        FcmStandIn.deliverMessage(app, mapOf(
            "senderSource" to "capillary", "accountId" to "acc1", "messageId" to "m-f1", "cuid" to "cuid1", "scope" to "f1",
            "body" to JSONObject(mapOf("title" to "Hello", "message" to "World")).toString(),
        ))
        // The posted notification is tagged hydra_ plus the scope, and the listener sees that
        // scope exactly once.
        await { notifications.any { it.tag == "hydra_f1" } && shown == listOf("f1") }
    }

    @Test
    fun otherPayloadGoesToListenersWhichDecideWhoShowsIt() {
        val received = mutableListOf<String?>()
        val listener = object : NonHydraPushListener {
            override fun onPushReceived(remoteMessage: RemoteMessage?) { received += remoteMessage?.data?.get("title") }
            // Returning false tells the SDK not to show this message itself, so no notification is
            // posted.
            override fun shouldSDKHandleNonHydraNotification(remoteMessage: RemoteMessage) = false
        }
        HydraFirebaseAPI.getInstance().addNonHydraPushListener(listener)
        FcmStandIn.deliverMessage(app, mapOf("title" to "Sale", "body" to "Today"))
        await { received == listOf("Sale") }
        assertTrue(notifications.isEmpty())

        // With the listener removed, the SDK shows the message itself. received staying at one
        // entry shows that the removed listener was not called.
        HydraFirebaseAPI.getInstance().removeNonHydraPushListener(listener)
        FcmStandIn.deliverMessage(app, mapOf("title" to "Later", "body" to "Tomorrow"))
        await { notifications.size == 1 }
        assertEquals(listOf("Sale"), received)
    }
}
