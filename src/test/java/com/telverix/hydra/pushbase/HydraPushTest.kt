/*
 * Runs pushes end to end under Robolectric: payload maps go through PushHelper.handlePushPayload,
 * and tests check the posted notification, the callbacks recorded by the shared listener and the
 * events HydraServerStandIn received. setUp builds what every test relies on: a WorkManager that
 * runs work at once, a small HTTP server that answers images by width, a fresh Hydra instance
 * aimed at HydraServerStandIn, and the listener, registered once. Delivery and reporting finish
 * after the calls that start them return, so tests poll with waitFor, which idles the main looper
 * between checks; tearDown stops both servers and clears the instances.
 */
package com.telverix.hydra.pushbase

import android.Manifest
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.content.pm.Signature
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.sun.net.httpserver.HttpServer
import com.telverix.hydra.android.sdk.HydraAPI
import com.telverix.hydra.android.sdk.HydraConfig
import com.telverix.hydra.android.sdk.NotificationConfig
import com.telverix.hydra.android.sdk.database.db.HydraRoomDB
import com.telverix.hydra.android.sdk.utils.SharedPrefsHelper
import com.telverix.hydra.android.sdk.utils.XORCipher
import com.telverix.hydra.pushbase.dlr.DLRWorker
import com.telverix.hydra.pushbase.handler.PullNotificationHandler
import com.telverix.hydra.server.HydraServerStandIn
import com.telverix.hydra.pushbase.action.PushActionActivity
import com.telverix.hydra.pushbase.listener.HydraPushNotificationListener
import com.telverix.hydra.pushbase.listener.NotificationPermissionListener
import com.telverix.hydra.pushbase.notification.model.CTA
import com.telverix.hydra.pushbase.notification.model.NotificationPayload
import com.telverix.hydra.pushbase.permissions.PermissionActivity
import com.telverix.hydra.pushbase.video.VideoTemplateActivity
import com.telverix.hydra.richnotification.R
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import androidx.work.Configuration
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import androidx.work.workDataOf
import org.json.JSONArray
import org.json.JSONObject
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

@RunWith(RobolectricTestRunner::class)
class HydraPushTest {
    private val app = RuntimeEnvironment.getApplication()
    private val notifications get() = app.getSystemService(NotificationManager::class.java)
    private lateinit var images: HttpServer

    companion object {
        /**
         * Held in the companion so that every test instance sees the same listener object; setUp
         * clears the log before each test.
         */
        val events = CopyOnWriteArrayList<String>()
        val listener = object : HydraPushNotificationListener {
            override fun onNotificationReceived(context: Context, payload: NotificationPayload) { events += "received ${payload.scope}" }
            override fun onNotificationShown(context: Context, payload: NotificationPayload) { events += "shown ${payload.scope}" }
            override fun onNotificationDismissed(context: Context, payload: NotificationPayload) { events += "dismissed ${payload.scope}" }
            override fun onNotificationClick(context: Context, payload: NotificationPayload, cta: CTA?): Boolean {
                events += "click ${payload.scope} ${cta?.actionText}"
                return true
            }
        }
    }

    @Before
    fun setUp() {
        events.clear()
        // Granted for every test; the permission test denies it again to reach the dialog path.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // a WorkManager of this test's app, on an in-memory database, running its work at once
        val work = Configuration.Builder().setExecutor { it.run() }.build()
        // setDelegate makes WorkManager.getInstance return this instance, so the SDK's scheduling
        // and the tests' work queries share one queue.
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, work, WorkManagerTaskExecutor(work.taskExecutor), true))
        // GET /<width>.png answers a <width>x10 image; anything else is missing
        images = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                val width = ex.requestURI.path.trim('/').removeSuffix(".png").toIntOrNull()
                val bytes = width?.let {
                    ByteArrayOutputStream().also { out ->
                        Bitmap.createBitmap(it, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out)
                    }.toByteArray()
                }
                // /missing parses to no width and gets a 404; a length of -1 tells HttpServer to
                // send no body.
                ex.sendResponseHeaders(if (bytes != null) 200 else 404, bytes?.size?.toLong() ?: -1)
                bytes?.let { ex.responseBody.write(it) }
                ex.close()
            }
            start()
        }
        // a device as the SDK meets it, and Hydra's server stand-in
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(Signature("0102"))
        HydraAPI.clearInstances()
        HydraRoomDB.INSTANCE = null
        HydraServerStandIn.start { XORCipher.getSecretKey() }.reset()
        // With the instances and the Room database cleared just above, this builds a fresh
        // instance whose baseURL sends its calls to HydraServerStandIn.
        HydraAPI.instanceWithConfig(
            app,
            HydraConfig.Builder(app, "acc1").baseURL(HydraServerStandIn.BASE_URL).sslPublicKey("kkiLhAWpoqqIM2wplagilwLEapjyrG41U8rJIQvBO98=")
                .notificationConfig(NotificationConfig(android.R.drawable.ic_dialog_info, -1))
                .build()
        )
        SharedPrefsHelper.write("CUID", "cuid1")
        // Registers the listener only when the message handler does not already contain it, since
        // the object outlives each test.
        if (HydraPushBaseManager.getMessageHandler()?.listener?.contains(listener) != true) {
            HydraPushApi.getInstance().registerPushNotificationListener(listener)
        }
    }

    @After
    fun tearDown() {
        images.stop(0)
        // leave no server, instance or database behind for the next test class
        HydraServerStandIn.stop()
        HydraServerStandIn.reset()
        HydraAPI.clearInstances()
        HydraRoomDB.INSTANCE = null
    }

    /**
     * The path is the width, so image(20) serves a 20x10 PNG.
     */
    private fun image(width: Int) = "http://127.0.0.1:${images.address.port}/$width.png"

    /**
     * The body JSON always holds title and message; expandableDetails is added only when style is
     * given, with two CTAs (Open as a deep link, Site as an external URL) and one image entry per
     * media URL.
     */
    private fun payload(scope: String, style: String? = null, media: List<String> = emptyList(), message: String = "World") = mapOf(
        "senderSource" to "capillary", "accountId" to "acc1", "messageId" to "m-$scope", "cuid" to "cuid1", "scope" to scope,
        "body" to JSONObject(mapOf("title" to "Hello", "message" to message)).toString(),
    ) + (style?.let {
        "expandableDetails" to JSONObject(mapOf(
            "message" to "More", "style" to it,
            "ctas" to JSONArray(listOf(
                JSONObject(mapOf("actionText" to "Open", "type" to "DEEP_LINK", "action" to "app://open")),
                JSONObject(mapOf("actionText" to "Site", "type" to "EXTERNAL_URL", "action" to "https://example.org")),
            )),
            "media" to JSONArray(media.map { JSONObject(mapOf("url" to it, "text" to "", "type" to "image")) }),
        )).toString()
    }?.let { mapOf(it) } ?: emptyMap())

    /**
     * Checks before idling and allows 20 seconds; on timeout the message lists the listener events
     * seen so far.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what; events $events" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    /**
     * Each server event becomes "name scope", for example "push_notification_click s2"; an event
     * without attributes gives "name null".
     */
    private fun serverEvents() = HydraServerStandIn.events.map { "${it.optString("name")} ${it.optJSONObject("attributes")?.optString("scope")}" }

    /**
     * The test finds a message's notification by the tag hydra_<scope>.
     */
    private fun posted(scope: String): Notification? =
        notifications.activeNotifications.firstOrNull { it.tag == "hydra_$scope" }?.notification

    private fun deliver(payload: Map<String, String>): Notification {
        PushHelper.handlePushPayload(app, payload)
        // Both the posted notification and the shown callback are awaited, so later asserts see
        // the full event list.
        waitFor("notification ${payload["scope"]}") { posted(payload["scope"]!!) != null && "shown ${payload["scope"]}" in events }
        return posted(payload["scope"]!!)!!
    }

    /**
     * Inflates the expanded layout into a throwaway parent so its image views can be read.
     */
    private fun bigView(notification: Notification): View =
        notification.bigContentView.apply(app, FrameLayout(app))

    /**
     * Each image is told apart by its bitmap width, which is the width the image server was asked
     * for.
     */
    private fun shownWidth(view: View, id: Int) =
        ((view.findViewById<ImageView>(id).drawable as BitmapDrawable).bitmap.width)

    @Test
    fun payloadPostsNotificationWithTextsAndCtas() {
        val notification = deliver(payload("s1", "BIG_TEXT"))
        assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("World", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(listOf("Open", "Site"), notification.actions.map { it.title.toString() })
        // Only received and then shown reached the listener for s1.
        assertEquals(listOf("received s1", "shown s1"), events)
    }

    @Test
    fun ctaTapOpensPushActionActivityAndReachesListener() {
        val notification = deliver(payload("s2", "BIG_TEXT"))
        // actions[1] is Site; its PendingIntent's saved intent is what a tap would start.
        val tap = shadowOf(notification.actions[1].actionIntent).savedIntent
        assertEquals(PushActionActivity::class.java.name, tap.component?.className)
        Robolectric.buildActivity(PushActionActivity::class.java, tap).setup()
        waitFor("click") { "click s2 Site" in events }
        // Handling the click is expected to remove the notification.
        assertTrue(posted("s2") == null)
        // The received report and the click reach the server later still, hence a second wait.
        waitFor("delivery report and click at the server") {
            serverEvents().containsAll(listOf("push_notification_received s2", "push_notification_click s2"))
        }
    }

    @Test
    fun manualCarouselRightArrowAdvancesAndWrapsPastFailedImage() {
        // Widths 10 and 20, then a /missing URL built on image(0)'s host and port, which the
        // server answers with 404.
        val carousel = payload("s3", "MANUAL_CAROUSEL", listOf(image(10), image(20), image(0).replace("/0.png", "/missing")))
        var view = bigView(deliver(carousel))
        assertEquals(10, shownWidth(view, R.id.carousel_landscape_image))
        // From 10, right goes to 20, then skips the failed third image and wraps back to 10.
        for (expected in listOf(20, 10)) {
            view.findViewById<View>(R.id.right).performClick()
            // The click fires the arrow's PendingIntent; the step shows only in the notification
            // as posted again, so view is re-inflated from it each round.
            waitFor("carousel step to $expected") { posted("s3")?.let { shownWidth(bigView(it), R.id.carousel_landscape_image) == expected } == true }
            view = bigView(posted("s3")!!)
        }
    }

    @Test
    fun filmstripShowsNeighboursAndAutoCarouselArmsItsAlarm() {
        val strip = bigView(deliver(payload("s8", "FILMSTRIP_CAROUSEL", listOf(image(10), image(20), image(30)))))
        // The centre gets the first image and the left and right slots get the second and third,
        // read as widths 10, 20 and 30.
        assertEquals(listOf(10, 20, 30), listOf(R.id.carousel_image, R.id.carousel_image_left, R.id.carousel_image_right).map { shownWidth(strip, it) })
        deliver(payload("s9", "AUTO_CAROUSEL", listOf(image(10), image(20))))
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm()
        // The next scheduled alarm's PendingIntent carries the action AUTO.
        assertEquals("AUTO", shadowOf(alarm!!.operation).savedIntent.action)
    }

    @Test
    fun appOpenSchedulesDlrSyncAndLogoutCancelsIt() {
        // single() requires exactly one entry under the unique name.
        val work = { WorkManager.getInstance(app).getWorkInfosForUniqueWork("hydra_dlr_sync_work").get().single().state }
        // Logging out first means the ENQUEUED state seen next comes from onAppOpen.
        PushBaseHandlerImpl().onLogOut(app)
        PushBaseHandlerImpl().onAppOpen(app)
        assertEquals(WorkInfo.State.ENQUEUED, work())
        PushBaseHandlerImpl().onLogOut(app)
        // Cancelled work keeps its WorkInfo, so single() still finds the entry.
        assertEquals(WorkInfo.State.CANCELLED, work())
    }

    @Test
    fun pullSyncShowsPushesKeptForThisDevice() {
        // addPush below stores the push under this same token, which the pull sync is expected to
        // use.
        SharedPrefsHelper.write("PUSH_TOKEN", "token-1")
        HydraServerStandIn.addPush("token-1", payload("p1") + ("type" to "PUSH"))
        PullNotificationHandler.syncPullData(app)
        waitFor("pulled notification") { posted("p1") != null }
    }

    @Test
    fun dlrWorkerQueuesAndSendsItsEvent() {
        // The attributes carry scope w1, which serverEvents reads back next to the event name.
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequestBuilder<DLRWorker>()
            .setInputData(workDataOf("dlr_event_type" to "push_notification_view", "attributes" to """{"scope":"w1"}""")).build())
        waitFor("worker's event at the server") { "push_notification_view w1" in serverEvents() }
    }

    @Test
    fun dismissReachesListener() {
        val notification = deliver(payload("s4"))
        // Sending the delete intent does what swiping the notification away does.
        notification.deleteIntent.send()
        waitFor("dismiss") { "dismissed s4" in events }
    }

    @Test
    fun imageBannerSetsBothViewsAndFallsBackToTextWithoutImage() {
        val banner = deliver(payload("s5", "BIG_PICTURE"))
        assertEquals(R.layout.collapsed_image_banner_layout, banner.contentView.layoutId)
        // No media is given, so the expanded picture view is hidden while the collapsed view still
        // uses the banner layout.
        assertEquals(View.GONE, bigView(banner).findViewById<View>(R.id.big_picture_imageview).visibility)
    }

    @Test
    fun invalidAndDuplicatePayloadsAreNotShown() {
        deliver(payload("s6"))
        // one at a time: the handler keeps the message in hand in a field
        for (rejected in listOf(payload("s6"), payload("", "BIG_TEXT"), payload("s7", message = ""))) {
            // The rejects are a repeat of s6, an empty scope and an empty message.
            PushHelper.handlePushPayload(app, rejected)
            // A rejection gives no event to wait for, so each one gets a fixed pause instead.
            Thread.sleep(800)
        }
        assertEquals(listOf("received s6", "shown s6"), events)
        assertEquals(1, notifications.activeNotifications.size)
    }

    @Test
    fun permissionActivityReportsGrantAndCreatesChannel() {
        val results = mutableListOf<Boolean>()
        HydraPushApi.getInstance().addPermissionResponseListener(object : NotificationPermissionListener {
            override fun onPermissionResult(isGranted: Boolean) { results += isGranted }
        })
        HydraPushApi.getInstance().requestPushPermission(app)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(PermissionActivity::class.java.name, started.component?.className)
        val activity = Robolectric.buildActivity(PermissionActivity::class.java, started).setup().get()
        // Robolectric's package manager counts the app's own requested permissions as granted, so the dialog is
        // launched here as onCreate launches it for a user who has not granted it yet
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        activity.requestNotificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        val request = shadowOf(activity).lastRequestedPermission
        // Answering the recorded request as granted drives the launcher's callback; the listener
        // result, the channel and finishing are checked after it.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(listOf(true), results)
        assertNotNull(notifications.getNotificationChannel("hydra_default_channel"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun videoTemplateWithoutMediaOpensAndClosesCleanly() {
        val controller = Robolectric.buildActivity(VideoTemplateActivity::class.java).setup()
        // The test passes if the activity, started without media, runs through its lifecycle
        // without throwing.
        controller.pause().stop().destroy()
    }
}
