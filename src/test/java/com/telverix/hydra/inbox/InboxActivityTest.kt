/*
 * Drives the inbox screen under Robolectric: rows are stored through InboxTestSupport before the
 * activity is built, and the tests poll with await for the list and labels that the activity fills
 * in later. One test taps a row to mark it read and clears all rows through the confirmation
 * dialog; the other checks that the registered click listener gets the message's action.
 */
package com.telverix.hydra.inbox

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.telverix.hydra.inbox.InboxTestSupport.await
import com.telverix.hydra.inbox.InboxTestSupport.receive
import com.telverix.hydra.inbox.core.model.Action
import com.telverix.hydra.inbox.core.model.CTATYPE
import com.telverix.hydra.inbox.ui.HydraInboxUIHelper
import com.telverix.hydra.inbox.ui.R
import com.telverix.hydra.inbox.ui.view.InboxActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class InboxActivityTest {
    /**
     * A down and an up at the same point and instant, which the row handles as a single tap.
     */
    private fun tap(view: View) {
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1f, 1f, 0))
    }

    private fun rows(activity: InboxActivity, count: Int): RecyclerView {
        val list = activity.findViewById<RecyclerView>(R.id.inboxRecyclerView)
        // Rows appear only after the data loads, so the list is returned once it lays out exactly
        // count children.
        return await { list.takeIf { it.childCount == count } }
    }

    @Test
    fun notificationCenterListsMarksReadAndClearsAll() {
        val app = InboxTestSupport.startHydra()
        receive(app, "a", "One", "2024-05-01T10:00:00.000Z")
        receive(app, "b", "Two", "2024-05-02T10:00:00.000Z")
        val activity = Robolectric.buildActivity(InboxActivity::class.java).setup().get()
        val list = rows(activity, 2)
        val unread = activity.findViewById<TextView>(R.id.unread_notifications)
        assertEquals(listOf("Two", "One"), (0..1).map { list.getChildAt(it).findViewById<TextView>(R.id.title).text.toString() })
        await { unread.text.takeIf { it == "(2)" } }

        // Rows run newest first, so child 1 is One; after the tap its read dot is gone while Two's
        // stays.
        tap(list.getChildAt(1))
        await { unread.text.takeIf { it == "(1)" } }
        assertEquals(View.GONE, list.getChildAt(1).findViewById<View>(R.id.read_dot_iv).visibility)
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById<View>(R.id.read_dot_iv).visibility)

        activity.findViewById<View>(R.id.clear_all).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val empty = activity.findViewById<TextView>(R.id.inboxEmpty)
        // After clearing, the empty label takes the place of the hidden list.
        await { empty.takeIf { it.visibility == View.VISIBLE } }
        assertEquals("No notifications", empty.text.toString())
        assertEquals(View.GONE, list.visibility)
    }

    @Test
    fun messageActionGoesToTheRegisteredClickListener() {
        val app = InboxTestSupport.startHydra()
        receive(app, "a", "One", "2024-05-01T10:00:00.000Z", cta = """{"type":"DEEP_LINK","actionText":"Go","action":"app://offer"}""")
        var clicked: Action? = null
        HydraInboxUIHelper.getInstance().registerOnMessageClickListener { _, action -> clicked = action; true }
        val activity = Robolectric.buildActivity(InboxActivity::class.java).setup().get()
        tap(rows(activity, 1).getChildAt(0))
        assertEquals(Action("Go", CTATYPE.DEEP_LINK, "app://offer"), clicked)
        // The listener returned true, and the test expects the tap to start no activity of its
        // own.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
