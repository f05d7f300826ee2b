/*
 * Gives each inbox test a fresh, signed-in Hydra with rows already in its database, and lets tests
 * wait on asynchronous results. Call startHydra before receive, since receive writes through the
 * database manager of the default instance that startHydra creates.
 */
package com.telverix.hydra.inbox

import android.app.Application
import android.os.Looper
import com.telverix.hydra.android.sdk.HydraAPI
import com.telverix.hydra.android.sdk.HydraConfig
import com.telverix.hydra.android.sdk.NotificationCenterConfig
import com.telverix.hydra.android.sdk.database.db.EncryptedData
import com.telverix.hydra.android.sdk.database.db.HydraRoomDB
import com.telverix.hydra.android.sdk.database.entity.InboxEntity
import com.telverix.hydra.android.sdk.utils.SharedPrefsHelper
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts Hydra for a signed-in user and stores inbox rows the way a received push does. */
object InboxTestSupport {
    const val ACCOUNT = "acc-1"
    const val CUID = "user-1"

    fun startHydra(offset: Int = 20): Application {
        val app = RuntimeEnvironment.getApplication()
        // Dropping the cached Room database and all Hydra instances lets a second call within one
        // test start empty with a new offset.
        HydraRoomDB.INSTANCE = null
        HydraAPI.clearInstances()
        HydraAPI.instanceWithConfig(
            app, HydraConfig(app, ACCOUNT, true, notificationCenterConfig = NotificationCenterConfig(0, offset))
        )
        // receive tags each row with this same CUID.
        SharedPrefsHelper.write("CUID", CUID)
        return app
    }

    fun receive(app: Application, scope: String, title: String, createdAt: String, cta: String? = null) {
        val body = JSONObject().put("title", title).put("message", "$title text")
        cta?.let { body.put("cta", it) }
        val payload = JSONObject().put("scope", scope).put("messageId", "m-$scope").put("senderId", "s-1")
            .put("gateway", "fcm").put("body", body.toString())
        runBlocking {
            // Every row is stored with validity "0", which the core API test reads back unchanged.
            HydraAPI.getDefaultInstance(app)!!.coreState.databaseManager!!.insertInboxMessage(
                InboxEntity(scope, ACCOUNT, "m-$scope", "fcm", null, CUID, "s-1", null,
                    payload = EncryptedData(payload.toString()), createdAt = createdAt, validity = "0")
            )
        }
    }

    /** Runs the main looper until [value] gives a result (callbacks come back on the main thread). */
    fun <T> await(value: () -> T?): T {
        // Up to ten seconds of looper runs, 10 ms apart; a null result keeps it polling, and then
        // the test fails.
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("no result in time")
    }
}
