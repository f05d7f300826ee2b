/*
 * Tests the in-app rule engine and trigger parser on their own. Campaigns are written straight
 * into the in-app database through store(). getCampaignToDisplay chooses one and pick returns the
 * chosen scope, or null. setUp builds a fresh Hydra instance with startHydra, so the engine,
 * repository and database are new for each test. engine is a getter, so every call sees the
 * provider's current instance.
 */
package com.telverix.hydra.inapp

import android.os.Looper
import com.telverix.hydra.inapp.repository.Parser
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class InAppRulesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val engine get() = InAppProvider.getRuleEngine(app)

    @Before
    fun setUp() {
        startHydra()
    }

    private fun pick(appLaunch: Boolean, event: String?, attributes: Map<String, Any>? = null) =
        runBlocking { engine.getCampaignToDisplay(appLaunch, event, attributes)?.scope }

    @Test
    fun eventTriggerMatchesItsNameAndAttributes() {
        store(app, campaign("p", "Purchase", mapOf("product" to "mobile", "count" to "2")))
        // The stored values are strings, yet the Int 2 still matches. An attribute the trigger
        // does not name is ignored, while a different product value rejects the campaign.
        assertEquals("p", pick(false, "Purchase", mapOf("product" to "mobile", "count" to 2)))
        assertEquals("p", pick(false, "Purchase", mapOf("channel" to "web")))
        assertNull(pick(false, "Purchase", mapOf("product" to "tv")))
        assertNull(pick(false, "Search"))
    }

    @Test
    fun eventMatchComesBeforeInstantAndInstantBeforeAppLaunch() {
        store(app, campaign("launch", "APP_LAUNCH"), campaign("now"), campaign("p", "Purchase"))
        // An event match wins over the instant campaign, and the instant campaign wins over app
        // launch even during a launch.
        assertEquals("p", pick(false, "Purchase"))
        assertEquals("now", pick(true, "Search"))
        // With the instant campaign removed, a non-launch event finds nothing, while a launch gets
        // the app-launch campaign.
        runBlocking { InAppProvider.getLocalRepository(app).deleteShownCampaign("now") }
        assertNull(pick(false, "Search"))
        assertEquals("launch", pick(true, "Search"))
    }

    @Test
    fun onlyTheLatestAppLaunchCampaignIsKept() {
        store(app, campaign("old", "APP_LAUNCH"))
        store(app, campaign("new", "APP_LAUNCH"))
        // Storing a second app-launch campaign replaces the first.
        assertEquals(listOf("new"), runBlocking { InAppProvider.getDBManager(app).getAllCampaigns(10).map { it.scope } })
    }

    @Test
    fun nothingShowsUntilTheCountdownAfterADismissEnds() {
        store(app, campaign("now"))
        engine.startCountdownTimer(app)
        assertNull(pick(false, "INSTANT"))
        // Advancing the main looper by 11 seconds ends the countdown, so the same pick then finds
        // the campaign.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        assertEquals("now", pick(false, "INSTANT"))
    }

    @Test
    fun campaignsWithoutCtasOrFeedbackMapWithoutButtons() {
        val parsed = Parser().parseJsonResponse(app, JSONObject().put("triggers", JSONArray(listOf(
            campaign("none", ctas = "[]", templateCtas = "[]"),
            campaign("two", ctas = """[{"actionText":"Yes","type":"DEEP_LINK","action":"app://yes"},
                {"actionText":"No","type":"EXTERNAL_URL","action":"https://example.org/no"}]""",
                templateCtas = """[{"textColor":"#FFFFFF","backgroundColor":"#0DA6A6"}]""")))).toString())
        val none = parsed[0].mapToCampaignPayload(app)
        assertNull(none.actionButton)
        assertTrue(none.negativeActionButton.isEmpty())
        assertNull(none.feedbackType)
        val two = parsed[1].mapToCampaignPayload(app)
        // The first CTA becomes actionButton with the template's colours. The second becomes
        // negativeActionButton; with no template entry of its own, it gets textColor #212121.
        assertEquals("#FFFFFF", two.actionButton!!["textColor"])
        assertEquals("EXTERNAL_URL", two.negativeActionButton["type"])
        assertEquals("#212121", two.negativeActionButton["textColor"])
    }

    @Test
    fun aCampaignOfUnknownTypeDoesNotLoseTheOnesBeforeIt() {
        val parsed = Parser().parseJsonResponse(app, JSONObject().put("triggers",
            JSONArray(listOf(campaign("ok"), campaign("odd", type = "HOLOGRAM")))).toString())
        // The unknown type drops only that campaign; the one parsed before it is kept.
        assertEquals(listOf("ok"), parsed.map { it.scope })
    }
}
