/*
 * Tests the inbox core API against a real database: each test starts Hydra afresh, stores rows
 * with InboxTestSupport.receive, then reads them back through the callback-based fetch and
 * unread-count calls. fetch and unread turn those callbacks into return values by letting await
 * run the main looper until the callback has stored a result. Marking read, deleting and expanding
 * finish after the call that starts them returns, so tests poll with await until the read-back
 * shows the change.
 */
package com.telverix.hydra.inbox

import android.net.ConnectivityManager
import com.telverix.hydra.android.sdk.HydraAPI
import com.telverix.hydra.inbox.InboxTestSupport.await
import com.telverix.hydra.inbox.InboxTestSupport.receive
import com.telverix.hydra.inbox.core.HydraInboxCoreApi
import com.telverix.hydra.inbox.core.model.CTATYPE
import com.telverix.hydra.inbox.core.model.InboxMessage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HydraInboxCoreApiTest {
    private val api = HydraInboxCoreApi.getInstance()
    private lateinit var app: android.app.Application

    @Before
    fun setUp() {
        app = InboxTestSupport.startHydra()
    }

    private fun fetch(): List<InboxMessage> {
        var result: List<InboxMessage>? = null
        // result stays null until the callback runs on the main looper, which await keeps idling
        // until it gets a non-null list.
        api.fetchInboxMessages(app) { result = it }
        return await { result }
    }

    private fun unread(): Int {
        var result: Int? = null
        api.getUnReadMessagesCount(app) { result = it }
        return await { result }
    }

    @Test
    fun fetchListsNewestFirstWithTextsAndAction() {
        receive(app, "a", "Older", "2024-05-01T10:00:00.000Z")
        receive(app, "b", "Newer", "2024-05-02T10:00:00.000Z",
            cta = """{"type":"DEEP_LINK","actionText":"Open","action":"app://x"}""")
        val messages = fetch()
        // Message b has the later createdAt, so newest first puts Newer ahead of Older.
        assertEquals(listOf("Newer", "Older"), messages.map { it.textContent.title })
        assertEquals("Newer text", messages[0].textContent.message)
        assertEquals(CTATYPE.DEEP_LINK, messages[0].primaryAction?.type)
        assertEquals("0", messages[1].validity)
    }

    @Test
    fun markingReadLowersUnreadCountAndStays() {
        receive(app, "a", "One", "2024-05-01T10:00:00.000Z")
        receive(app, "b", "Two", "2024-05-02T10:00:00.000Z")
        assertEquals(2, unread())
        api.trackInboxMessageClick(app, fetch()[0].copy(isRead = true))
        // takeIf turns any count other than 1 into null, so await keeps re-reading until the click
        // has been stored.
        assertEquals(1, await { unread().takeIf { it == 1 } })
        assertEquals(listOf(true, false), fetch().map { it.isRead })
    }

    @Test
    fun deleteOneAndDeleteAllTrackEachDeletion() {
        // offline, so the tracked events stay queued in the database
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        receive(app, "a", "One", "2024-05-01T10:00:00.000Z")
        receive(app, "b", "Two", "2024-05-02T10:00:00.000Z")
        receive(app, "c", "Three", "2024-05-03T10:00:00.000Z")
        // fetch()[1] is Two, the middle row of Three, Two, One.
        api.deleteInboxMessage(app, fetch()[1])
        assertEquals(listOf("Three", "One"), await { fetch().map { it.textContent.title }.takeIf { it.size == 2 } })
        api.deleteAllInboxMessages(app)
        await { fetch().takeIf { it.isEmpty() } }
        assertEquals(0, unread())
        val db = HydraAPI.getDefaultInstance(app)!!.coreState.databaseManager!!
        // Three deletions are expected: Two from deleteInboxMessage, then Three and One from
        // deleteAllInboxMessages.
        await { runBlocking { db.getAllUserEvents(10) }.filter { it.eventName == "push_notification_delete" }.takeIf { it.size == 3 } }
    }

    @Test
    fun expandStateIsStoredAndReset() {
        receive(app, "a", "One", "2024-05-01T10:00:00.000Z")
        api.updateInboxMessageExpandedState(app, fetch()[0], true)
        await { fetch().takeIf { it[0].isExpanded } }
        api.resetAllInboxMessagesExpandStatus(app, false)
        await { fetch().takeIf { !it[0].isExpanded } }
    }

    @Test
    fun onlyTheNewestMessagesWithinTheOffsetAreKept() {
        // Replaces setUp's app with one whose offset is 2, so of three rows only the newest two
        // are listed and counted.
        app = InboxTestSupport.startHydra(offset = 2)
        receive(app, "a", "One", "2024-05-01T10:00:00.000Z")
        receive(app, "b", "Two", "2024-05-02T10:00:00.000Z")
        receive(app, "c", "Three", "2024-05-03T10:00:00.000Z")
        assertEquals(listOf("Three", "Two"), fetch().map { it.textContent.title })
        assertEquals(2, unread())
    }
}
