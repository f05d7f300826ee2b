package com.telverix.hydra.inapp

import android.app.Application
import com.telverix.hydra.android.sdk.HydraAPI
import com.telverix.hydra.android.sdk.HydraTestSupport
import com.telverix.hydra.android.sdk.InAppConfig
import com.telverix.hydra.inapp.database.db.InAppRoomDB
import com.telverix.hydra.inapp.internal.InAppUIInstanceProvider
import com.telverix.hydra.inapp.lifecycle.InAppModuleManager
import com.telverix.hydra.inapp.repository.Parser
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject

/** A campaign as the server's trigger list carries it: nested objects as JSON text. */
fun campaign(
    scope: String,
    eventName: String? = null,
    attributes: Map<String, String>? = null,
    type: String = "POPUP",
    ctas: String = """[{"actionText":"Open","type":"EXTERNAL_URL","action":"https://example.org/offer"}]""",
    templateCtas: String? = null,
    feedback: String? = null,
): JSONObject = JSONObject().apply {
    put("scope", scope); put("cuid", "u1"); put("campaignId", "c$scope"); put("senderSource", "hydra")
    put("body", JSONObject().put("type", type).put("title", "Title $scope").put("message", "Text $scope")
        .put("ctas", ctas).apply { feedback?.let { put("feedbackOptions", it) } }.toString())
    eventName?.let { put("trigger", JSONObject().put("eventName", it).put("attributes", JSONObject(attributes ?: mapOf<String, String>())).toString()) }
    templateCtas?.let { put("template", JSONObject().put("ctas", it).toString()) }
}

/** Parses campaigns the way a trigger sync does and stores them in inapp_db. */
fun store(app: Application, vararg campaigns: JSONObject) = runBlocking {
    val json = JSONObject().put("triggers", JSONArray(campaigns.toList())).toString()
    Parser().parseJsonResponse(app, json).forEach { InAppProvider.getLocalRepository(app).handleSilentPush(app, it) }
}

/**
 * A Hydra instance on a fresh device, talking to the server stand-in, with the in-app singletons of
 * earlier tests dropped (each test is a new process on a device).
 */
fun startHydra(inAppConfig: InAppConfig? = null): HydraAPI {
    val app = HydraTestSupport.device()
    listOf("localRepository", "ruleEngine", "inAppController", "trackingManager", "dbManager", "appOpenHandler", "viewBuilder")
        .forEach { InAppProvider::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null) }
    InAppRoomDB::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    InAppModuleManager.updateInAppVisibility(false)
    (InAppUIInstanceProvider::class.java.getDeclaredField("caches").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    val builder = HydraTestSupport.config(app)
    inAppConfig?.let { builder.inAppConfig(it) }
    return HydraAPI.instanceWithConfig(app, builder.build())
}
