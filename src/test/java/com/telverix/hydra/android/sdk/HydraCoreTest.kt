/*
 * Checks the Hydra SDK core under Robolectric from end to end. It covers set-up from a
 * HydraConfig, carrying over the old preferences file, parcelling the config, and delivery of user
 * events, behavioural events and remote logs to HydraServerStandIn. It also covers batching and
 * retry rules and rejection of bad configuration. Each test starts from HydraTestSupport.device(),
 * which clears instances and the database and restarts the server, then builds an instance with
 * config(). The queue helper writes rows straight into the database and flushes them on the test
 * thread, so batching and errors can be checked without a background sync.
 */
package com.telverix.hydra.android.sdk

import android.os.Parcel
import com.telverix.hydra.android.sdk.HydraTestSupport.await
import com.telverix.hydra.android.sdk.HydraTestSupport.config
import com.telverix.hydra.android.sdk.HydraTestSupport.device
import com.telverix.hydra.android.sdk.database.db.EncryptedData
import com.telverix.hydra.android.sdk.database.entity.UserEvent
import com.telverix.hydra.android.sdk.event.EventType
import com.telverix.hydra.android.sdk.exceptions.HydraConfigurationException
import com.telverix.hydra.android.sdk.lifecycle.LifecycleManager
import com.telverix.hydra.android.sdk.utils.LogType
import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.android.sdk.utils.SharedPrefsHelper
import com.telverix.hydra.server.HydraServerStandIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HydraCoreTest {

    @Test
    fun setupBuildsOneCorePerAccountWithItsDatabaseAndObservers() {
        val app = device()
        val api = HydraAPI.instanceWithConfig(app, config(app).build())
        // instanceWithConfig registers the new instance as the default, so the lookup returns the
        // same object.
        assertSame(api, HydraAPI.getDefaultInstance(app))
        assertEquals("acc-1", api.coreState.config!!.accountId)
        assertNotNull(api.coreState.eventManager)
        assertNotNull(LifecycleManager.activityObserver)
        // device() sets HydraRoomDB.INSTANCE to null, so the database seen here was opened by this
        // set-up.
        assertEquals("hydra_db", com.telverix.hydra.android.sdk.database.db.HydraRoomDB.INSTANCE!!.openHelper.databaseName)
    }

    @Test
    fun setupCarriesALongOverFromTheOldPreferencesFile() {
        val app = device()
        // The value is written under the older file name with commit(), which writes
        // synchronously, so it is there before set-up runs. SharedPrefsHelper must then return it
        // unchanged.
        app.getSharedPreferences("HYDRA CAPILLARY SDK", android.content.Context.MODE_PRIVATE).edit().putLong("last_sync_time", 1714557600000L).commit()
        HydraAPI.instanceWithConfig(app, config(app).build())
        assertEquals(1714557600000L, SharedPrefsHelper.read("last_sync_time", 0L))
    }

    @Test
    fun aConfigGoesThroughAParcelWithItsNestedConfigs() {
        val app = device()
        val parcel = Parcel.obtain()
        parcel.writeParcelable(config(app).notificationConfig(NotificationConfig(1, 2)).build(), 0)
        // Rewinds the parcel so the read starts at the config just written.
        parcel.setDataPosition(0)
        val read = parcel.readParcelable<HydraConfig>(HydraConfig::class.java.classLoader)!!
        // config() never sets fcmConfig, so this checks that its default value survives the round
        // trip.
        assertEquals(true, read.fcmConfig.isFCMRegistrationEnabled)
        assertEquals(NotificationConfig(1, 2), read.notificationConfig)
    }

    @Test
    fun trackedUserAndEventsReachTheServerWithTheirAttributes() {
        val app = device()
        val api = HydraAPI.instanceWithConfig(app, config(app).build())
        api.pushUserSignin("user-1", "Ann", email = "ann@example.org")
        // Waiting for the sign-in first puts it ahead of the other events, so the later wait for
        // three events counts user_signin, Purchase and user_update.
        await { HydraServerStandIn.events.any { it.getString("name") == "user_signin" } }
        // The null-valued entry travels with the event; only product is asserted, so the null must
        // not stop the event from being sent.
        api.pushEvent("Purchase", mapOf("product" to "mobile", "skipped" to null))
        api.passUserPreferences("user-1", UserPreferences(promPushOpted = true, transPushOpted = false))
        await { HydraServerStandIn.events.size == 3 }
        val events = HydraServerStandIn.events.associateBy { it.getString("name") }
        assertEquals("ann@example.org", events.getValue("user_signin").getJSONObject("attributes").getString("email"))
        assertEquals("mobile", events.getValue("Purchase").getJSONObject("attributes").getString("product"))
        // Events from pushEvent go out with category BE.
        assertEquals("BE", events.getValue("Purchase").getString("category"))
        assertEquals(false, events.getValue("user_update").getJSONObject("attributes").getJSONObject("user_preferences").getBoolean("trans_push_opted"))
        // All three events come from one registered client.
        assertEquals(1, HydraServerStandIn.clients.size)
        // Once the server has every event, the local queue must drain to empty.
        await { runBlocking { api.coreState.databaseManager!!.getAllUserEvents(10) }.isEmpty() }
    }

    @Test
    fun remoteLogsReachTheServer() {
        val app = device()
        HydraAPI.instanceWithConfig(app, config(app).remoteDebugLevel(LogType.INFO).build())
        Logger.i("checkout opened")
        // Only the end of the message is matched, so a prefix added to remote log lines does not
        // matter.
        await { HydraServerStandIn.logs.any { it.getString("message").endsWith("checkout opened") } }
    }

    /**
     * Inserts one UserEvent per cuid, in the given order, with id e<i>, category BE and a JSON
     * body holding i. It then flushes the behavioural queue; the tests assert on the server right
     * after, so the flush has finished its sends by the time it returns.
     */
    private fun queue(api: HydraAPI, vararg cuids: String) = runBlocking {
        cuids.forEachIndexed { i, cuid ->
            api.coreState.databaseManager!!.insertUserEvent(
                UserEvent("e$i", "acc-1", "", cuid, "BE", "event$i", EncryptedData("{\"n\":$i}"), "2024-01-01T00:00:0${i}.000Z")
            )
        }
        api.coreState.eventManager!!.flushQueueSync(org.robolectric.RuntimeEnvironment.getApplication(), EventType.EVENT_BEHAVIORAL)
    }

    /**
     * Gets a client token before anything is flushed; the completion callback is ignored.
     */
    private fun authorize(api: HydraAPI) = runBlocking { api.coreState.authManager!!.authorizeClient { } }

    @Test
    fun aBatchCarriesOneCuidAndAtMostFiftyEvents() {
        val app = device()
        val api = HydraAPI.instanceWithConfig(app, config(app).build())
        authorize(api)
        // 53 events: 52 for cuid a, then one for b. Batches of 50 a, the remaining 2 a, then 1 b
        // show that a batch never mixes cuids and holds at most 50 events.
        queue(api, *(Array(52) { "a" } + arrayOf("b")))
        assertEquals(listOf(50 to "a", 2 to "a", 1 to "b"), HydraServerStandIn.batches.map { it.getJSONArray("events").length() to it.getString("cuid") })
        assertTrue(runBlocking { api.coreState.databaseManager!!.getAllUserEvents(100) }.isEmpty())
    }

    @Test
    fun serverErrorsKeepEventsForRetryAndRejectedBatchesAreDropped() {
        val app = device()
        val api = HydraAPI.instanceWithConfig(app, config(app).build())
        authorize(api)
        HydraServerStandIn.failNextEventBatches(503)
        val start = System.currentTimeMillis()
        queue(api, "a")
        assertEquals(1, HydraServerStandIn.events.size)
        // After a 503 the event is resent and arrives once, and the whole flush takes at least
        // five seconds.
        assertTrue(System.currentTimeMillis() - start >= 5000)

        // A 400 drops the event: the queue empties, yet the server still holds only the first
        // event.
        HydraServerStandIn.failNextEventBatches(400)
        queue(api, "b")
        assertTrue(runBlocking { api.coreState.databaseManager!!.getAllUserEvents(10) }.isEmpty())
        assertEquals(1, HydraServerStandIn.events.size)
    }

    @Test
    fun anExpiredTokenIsRefreshedAndTheBatchSentAgain() {
        val app = device()
        val api = HydraAPI.instanceWithConfig(app, config(app).build())
        authorize(api)
        // After the issued tokens are revoked, the flush must get exactly one new token and
        // resend, leaving the queue empty.
        HydraServerStandIn.revokeTokens()
        queue(api, "a")
        assertEquals(1, HydraServerStandIn.events.size)
        assertEquals(1, HydraServerStandIn.tokens.size)
        assertTrue(runBlocking { api.coreState.databaseManager!!.getAllUserEvents(10) }.isEmpty())
    }

    @Test
    fun badConfigIsRejectedAndAServerItCannotUnderstandGetsNoEvents() {
        val app = device()
        // These builds fail for different reasons: the first has no SSL public key, the second has
        // an unparseable URL even with a key, and the third has an empty account id.
        assertThrows(HydraConfigurationException::class.java) { HydraConfig.Builder(app, "acc-1").baseURL(HydraServerStandIn.BASE_URL).build() }
        assertThrows(HydraConfigurationException::class.java) { HydraConfig.Builder(app, "acc-1").baseURL("not a url").sslPublicKey("k").build() }
        assertThrows(HydraConfigurationException::class.java) { config(app, "").build() }

        val api = HydraAPI.instanceWithConfig(app, config(app).build())
        // A blank user id queues nothing; the later wait expects exactly one stored event.
        api.pushUserSignin(" ")
        // Restarts the server with a different key, so it cannot read the SDK's requests: no
        // client registers, no event arrives, and the event stays queued with authorization still
        // required.
        HydraServerStandIn.start { "0123456789abcdef0123456789abcdef" }
        try {
            api.pushUserSignin("user-1")
            await { runBlocking { api.coreState.databaseManager!!.getAllUserEvents(10) }.size == 1 }
            // Gives any background send time to happen before asserting that nothing arrived.
            Thread.sleep(1500)
            assertTrue(HydraServerStandIn.clients.isEmpty())
            assertTrue(HydraServerStandIn.events.isEmpty())
            assertTrue(api.coreState.networkManager!!.isAuthorizationRequired())
        } finally {
            // Restores the server's usual key even when an assertion fails, so later tests start
            // from the normal set-up.
            HydraServerStandIn.start { com.telverix.hydra.android.sdk.utils.XORCipher.getSecretKey() }
        }
    }
}
