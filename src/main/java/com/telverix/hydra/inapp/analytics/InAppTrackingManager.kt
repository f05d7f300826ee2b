/*
 * Turns in-app campaign moments into analytics events that share base attributes built by
 * getAttributes from the payload. Shown, clicked and dismissed go through pushDLREvent. Rating,
 * feedback and close go through pushEvent, and rating and feedback each add one extra key. With a
 * null analyticsManager, every method does nothing.
 */
package com.telverix.hydra.inapp.analytics

import com.telverix.hydra.android.sdk.analytics.AnalyticsManager
import com.telverix.hydra.inapp.database.entity.CampaignPayload

internal class InAppTrackingManager(private val analyticsManager: AnalyticsManager?) {


    fun logInappShown(payload: CampaignPayload) {
        analyticsManager?.pushDLREvent(
            "Inapp_message_shown",
            getAttributes(payload)
        )
    }

    fun logInappClicked(payload: CampaignPayload) {
        analyticsManager?.pushDLREvent(
            "Inapp_message_clicked",
            getAttributes(payload)
        )
    }

    fun logInappDismissed(payload: CampaignPayload) {
        analyticsManager?.pushDLREvent(
            "Inapp_message_dismissed",
            getAttributes(payload)
        )
    }

    /**
     * The rating is added to a fresh base map, so a rating of 4 sends scope, senderId, result
     * SUCCESS and rating 4.
     */
    fun submitStarRatingFeedback(campaignPayload: CampaignPayload, rating: Int) {
        val eventProperties = getAttributes(campaignPayload).apply {
            put("rating", rating)
        }
        analyticsManager?.pushEvent(
            "Inapp_message_rating",
            eventProperties
        )
    }

    fun submitFeedbackOptions(campaignPayload: CampaignPayload, feedbackOptionIds: MutableList<Int>) {
        val eventProperties = getAttributes(campaignPayload).apply {
            put("feedbackOptionIds", feedbackOptionIds)
        }
        analyticsManager?.pushEvent(
            "Inapp_message_feedback",
            eventProperties
        )
    }

    fun submitCloseActionBehaviourEvent(campaignPayload: CampaignPayload) {
        val eventProperties = getAttributes(campaignPayload)
        analyticsManager?.pushEvent(
            "Inapp_message_closed",
            eventProperties
        )
    }

    /**
     * Each call returns a new mutable map, so callers can add their own keys without affecting
     * other events. A null senderId is stored as an empty string. No caller here passes result, so
     * it is always SUCCESS.
     */
    private fun getAttributes(payload: CampaignPayload, result: String = "SUCCESS"): MutableMap<String, Any> {
        val map = mutableMapOf<String, Any>()
        map["scope"] = payload.scope
        map["senderId"] = payload.senderId ?: ""
        map["result"] = result
        return map
    }
}
