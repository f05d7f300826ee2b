/*
 * Collects the string keys, event names and delay values used across the in-app module in one
 * place. Each entry is a const val, so its value is copied into calling code at compile time and a
 * change takes effect only after callers are recompiled.
 */
package com.telverix.hydra.inapp.utils

object Constants {
    const val INAPP_CUSTOM_DATA = "custom"
    const val INAPP_CUID = "cuid"
    const val INAPP_SENDER_ID = "senderId"
    /**
     * Same string as INAPP_CTA_TYPE, so editing one leaves the other unchanged.
     */
    const val INAPP_TYPE = "type"
    const val INAPP_MESSAGE = "message"
    const val INAPP_TITLE = "title"
    const val INAPP_BODY = "body"
    const val INAPP_IMAGE = "image"
    const val INAPP_CTA = "ctas"
    const val INAPP_CTA_TYPE = "type"
    const val INAPP_CTA_TEXT = "actionText"
    const val INAPP_CTA_LINK = "action"
    /**
     * Shares the "Inapp_message_" prefix with the other event names below, such as the clicked,
     * rating, dismissed, feedback and closed events.
     */
    const val INAPP_MESSAGE_SHOWN = "Inapp_message_shown"
    const val INAPP_MESSAGE_CLICKED = "Inapp_message_clicked"

    const val INAPP_RATING_EVENT_NAME = "Inapp_message_rating"
    /**
     * Equal to INAPP_ratingTheme; both resolve to "rating".
     */
    const val INAPP_RATING_EVENT_KEY = "rating"
    const val INAPP_SUCCESS_STATUS = "SUCCESS"

    const val INAPP_phoneBackgroundColor = "phoneBackgroundColor"
    const val INAPP_layoutBackgroundColor = "layoutBackgroundColor"
    const val INAPP_TEMPLATE = "template"
    const val INAPP_COMPONENT_TEXT = "text"
    const val INAPP_COMP0NENT_COLOR = "textColor"
    const val INAPP_COMP0NENT_SIZE = "textSize"
    const val INAPP_COMPONENT_FONT = "textFont"
    const val INAPP_COMPONENT_TEXT_STYLE = "textStyle"
    const val INAPP_COMP0NENT_BACKGROUND_COLOR = "backgroundColor"
    const val INAPP_ratingTheme = "rating"
    const val INAPP_TRIGGER = "trigger"
    const val INAPP_EVENT_NAME = "eventName"
    const val INAPP_EVENT_ATTRIBUTES = "attributes"

    const val INAPP_STAR_SELECTED_COLOR = "selectedColor"
    const val INAPP_STAR_UNSELECTED_COLOR = "unselectedColor"

    const val INAPP_RESULT = "result"
    const val INAPP_CAMPAIGN_ID = "campaignId"
    const val INAPP_VARIATION_ID = "variationId"
    const val INAPP_SCOPE = "scope"
    const val INAPP_PRIORITY = "priority"
    const val INAPP_VALIDITY = "validity"
    const val INAPP_CUSTOM_KEY = "key"
    const val INAPP_CUSTOM_VALUE = "value"

    const val INAPP_MESSAGE_DISMISSED = "Inapp_message_dismissed"

    const val INAPP_FEEDBACK_EVENT_NAME = "Inapp_message_feedback"
    const val INAPP_FEEDBACK_EVENT_KEY = "feedbackOptionIds"

    const val INAPP_FEEDBACK_OPTIONS = "feedbackOptions"
    const val INAPP_FEEDBACK_OPTIONS_LIST = "options"
    const val INAPP_FEEDBACK_SELECTION_TYPE = "selectionType"

    const val INAPP_Message_Closed_EVENT_NAME = "Inapp_message_closed"

    /**
     * The declared Long type makes the literal a Long; without it, 5000 would be inferred as Int.
     */
    const val INAPP_MESSAGE_TIMEOUT: Long = 5000
    const val INAPP_DELAY_IN_MILLIS: Long = 10000 // 10 sec

}
