/*
 * Runs in-app campaign flows under Robolectric from end to end. Campaigns come from the server's
 * trigger list or are pushed as payloads, are shown on a live activity, and their CTAs act. Shown,
 * clicked, rating, feedback and dismissed events must reach HydraServerStandIn. Each test signs in
 * first, which builds a fresh instance through startHydra and waits for the sign-in event at the
 * server. It then boots the host so an activity is in the foreground. waitFor idles the main
 * looper between polls so UI work posted there runs.
 */
package com.telverix.hydra.inapp

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import android.widget.RatingBar
import android.widget.TextView
import com.dorvovio.host.Host
import com.telverix.hydra.android.sdk.HydraAPI
import com.telverix.hydra.android.sdk.InAppConfig
import com.telverix.hydra.android.sdk.inapp.InAppManager
import com.telverix.hydra.inapp.database.entity.CampaignPayload
import com.telverix.hydra.inapp.listener.SelfHandledInAppMessageListener
import com.telverix.hydra.inapp.repository.model.CTA
import com.telverix.hydra.inapp.utils.HydraInAppUIHelper
import com.telverix.hydra.server.HydraServerStandIn
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class InAppJobsTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Signed in, and authorized with the server stand-in: the sign-in event went out with the client's token. */
    private fun signedIn(inAppConfig: InAppConfig? = null): HydraAPI =
        startHydra(inAppConfig).also {
            it.pushUserSignin("u1", "Ann")
            waitFor<JSONObject> { HydraServerStandIn.events.firstOrNull { e -> e.getString("name") == "user_signin" } }
        }

    /**
     * Tries up to 300 times at 50 ms, about 15 seconds, idling the main looper first each time,
     * and returns the first non-null result from the function.
     */
    private fun <T> waitFor(what: () -> T?): T {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            what()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    private fun Activity.shown(text: String): View? = find(window.decorView) { it is TextView && it.text == text && it.isShown }

    private fun find(v: View, test: (View) -> Boolean): View? =
        if (test(v)) v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), test) } }

    /** The attributes of the event of this name that reached the server for the campaign of this scope. */
    private fun reported(name: String, scope: String): JSONObject = waitFor {
        HydraServerStandIn.events.firstOrNull { it.getString("name") == name && it.getJSONObject("attributes").optString("scope") == scope }
    }.getJSONObject("attributes")

    /** The app's screen, started as Android starts the app: its process lifecycle reports the app in the foreground. */
    private fun activity() = Host.boot {}.foreground

    /** An in-app campaign delivered by push: the data payload's values are strings. */
    private fun push(campaign: JSONObject) =
        InAppManager.passInAppPayload(app, Bundle().apply { campaign.keys().forEach { putString(it, campaign.getString(it)) } })

    @Test
    fun appOpenCampaignFromTheServerShowsOnTheResumedActivityAndItsClickReachesTheServer() {
        signedIn()
        // The campaign is on the server's trigger list before the activity starts, so the sync at
        // launch can fetch it.
        HydraServerStandIn.triggers.add(campaign("launch", "APP_LAUNCH"))
        val activity = activity()
        val cta = waitFor { activity.shown("Open") } as Button
        assertNotNull(activity.shown("Title launch"))
        assertNotNull(activity.shown("Text launch"))
        reported("Inapp_message_shown", "launch")
        cta.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The EXTERNAL_URL CTA opens its URL with ACTION_VIEW, and after the click the popup is
        // gone.
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://example.org/offer", opened.action to opened.dataString)
        assertNull(activity.shown("Title launch"))
        reported("Inapp_message_clicked", "launch")
    }

    @Test
    fun eventTriggeredCampaignFromTheServerShowsAfterTheEventIsTracked() {
        val api = signedIn()
        HydraServerStandIn.triggers.add(campaign("p", "Purchase", mapOf("product" to "mobile")))
        val activity = activity()
        // Waits until the sync has stored the campaign, so its absence from the screen shows it
        // waits for the event, not for the sync.
        waitFor { runBlocking { InAppProvider.getDBManager(app).getAllCampaigns(10) }.firstOrNull() }
        assertNull(activity.shown("Title p"))
        api.pushEvent("Purchase", mapOf("product" to "mobile"))
        waitFor { activity.shown("Title p") }
    }

    @Test
    fun ratingFeedbackAndAppRatingCtasDoWhatWasChosen() {
        signedIn()
        val activity = activity()
        push(campaign("r", type = "RATING", ctas = """[{"actionText":"Rate","type":"RATING","action":""}]"""))
        waitFor { activity.shown("Rate") }
        (find(activity.window.decorView) { it is RatingBar } as RatingBar).rating = 4f
        activity.shown("Rate")!!.performClick()
        assertEquals(4, reported("Inapp_message_rating", "r").getInt("rating"))

        // Cancels the countdown that follows a closed message, so the next pushed campaign can
        // show at once.
        InAppProvider.getRuleEngine(app).cancelCountdownTimer()
        push(campaign("f", type = "FEEDBACK", ctas = """[{"actionText":"Send","type":"FEEDBACK","action":""}]""",
            feedback = """{"selectionType":"SingleSelection","options":"[\"Slow\",\"Fine\",\"Fast\"]"}"""))
        (waitFor { activity.shown("Fine") } as RadioButton).performClick()
        activity.shown("Send")!!.performClick()
        assertEquals("[1]", reported("Inapp_message_feedback", "f").getJSONArray("feedbackOptionIds").toString())

        InAppProvider.getRuleEngine(app).cancelCountdownTimer()
        push(campaign("a", type = "APPRATING", ctas = """[{"actionText":"Rate us","type":"APPRATING","action":""}]"""))
        waitFor { activity.shown("Rate us") }!!.performClick()
        // Play's in-app review is asked for (no Play Store here, so it answers with an error)
        waitFor { ShadowLog.getLogsForTag("PlayCore").firstOrNull { "requestInAppReview" in it.msg } }
    }

    @Test
    fun clickListenerTakesTheCtaInsteadOfTheSdk() {
        signedIn()
        val clicked = mutableListOf<CTA>()
        // With a click listener registered, the CTA goes to it and the SDK starts no activity.
        HydraInAppUIHelper.getInstance().registerOnMessageClickListener { _, cta -> clicked.add(cta) }
        val activity = activity()
        HydraInAppUIHelper.getInstance().triggerInAppOnLaunch(activity)
        push(campaign("now"))
        waitFor { activity.shown("Open") }.performClick()
        assertEquals("https://example.org/offer", clicked.single().action)
        assertNull(shadowOf(activity).nextStartedActivity)
        reported("Inapp_message_clicked", "now")
    }

    @Test
    fun selfHandledMessageGoesToTheListenerAndItsReportsToTheServer() {
        // Self-handled messages are on with no fallback, so the SDK hands the payload to the
        // listener and draws nothing.
        signedIn(InAppConfig(0, isSelfHandledInAppMessageEnabled = true, shouldFallbackToSDKHandlingInAppMessage = false))
        val handled = mutableListOf<CampaignPayload>()
        HydraInAppUIHelper.getInstance().registerSelfHandledInAppMessageListener(object : SelfHandledInAppMessageListener {
            override suspend fun handleInAppMessage(message: CampaignPayload) = handled.add(message)
        })
        val activity = activity()
        push(campaign("self"))
        val message = waitFor { handled.firstOrNull() }
        assertNull(activity.shown("Title self"))
        val helper = HydraInAppUIHelper.getInstance()
        // Each report call sends its own event, tied to the campaign by the scope in its
        // attributes.
        helper.reportInAppMessageShown(app, message)
        helper.reportInAppMessageIsClicked(app, message)
        helper.reportInAppMessageDismissed(app, message)
        helper.reportInAppMessageRating(app, message, 5)
        helper.reportInAppMessageFeedback(app, message, listOf(0, 2))
        listOf("Inapp_message_shown", "Inapp_message_clicked", "Inapp_message_dismissed").forEach { reported(it, "self") }
        assertEquals(5, reported("Inapp_message_rating", "self").getInt("rating"))
        assertEquals("[0,2]", reported("Inapp_message_feedback", "self").getJSONArray("feedbackOptionIds").toString())
        waitFor { runBlocking { InAppProvider.getDBManager(app).getAllCampaigns(10) }.ifEmpty { Unit } }
    }
}
