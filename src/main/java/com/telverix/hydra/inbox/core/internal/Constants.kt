/*
 * Defines the inbox core's shared constants: a display page size, the analytics event names plus
 * the attribute key and value that TrackingManager sends, and the keys used to read fields from
 * notification payload maps. Scope, sender id, message id and gateway keys are also reused as
 * analytics attribute names, so renaming one changes both the parsed field and the reported
 * attribute.
 */
package com.telverix.hydra.inbox.core.internal

internal object Constants {

    const val INBOX_MESSAGE_DISPLAY_LIST_COUNT = 20


    // Analytic EVENTS
    const val INBOX_MESSAGE_CLICK = "push_notification_click"
    const val INBOX_MESSAGE_DELETE = "push_notification_delete"

    // Analytic ATTRIBUTE KEY
    const val INBOX_MESSAGE_RESULT = "result"

    // Analytic Attribute VALUE
    const val INBOX_MESSAGE_SUCCESS_STATUS = "SUCCESS"

    // Message Keys
    const val NOTIFICATION_GATEWAY = "gateway"
    const val NOTIFICATION_GATEWAY_FALLBACK = "fcm"
    const val NOTIFICATION_MESSAGE_ID = "messageId"
    const val NOTIFICATION_CUID = "cuid"
    const val NOTIFICATION_SCOPE = "scope"
    const val NOTIFICATION_SENDER_ID = "senderId"
    const val NOTIFICATION_MESSAGE = "message"
    const val NOTIFICATION_VARIATION_ID = "variationId"
    const val NOTIFICATION_CAMPAIGN_ID = "campaignId"
    const val NOTIFICATION_TITLE = "title"
    const val NOTIFICATION_BODY = "body"
    const val NOTIFICATION_STYLE = "style"
    const val NOTIFICATION_IMAGE = "image"
    const val NOTIFICATION_VALIDITY = "validity"
    const val NOTIFICATION_CTA = "cta"
    const val NOTIFICATION_CTAS = "ctas"

    const val NOTIFICATION_CTA_TYPE = "type"
    const val NOTIFICATION_CTA_TEXT = "actionText"
    const val NOTIFICATION_CTA_LINK = "action"

    const val NOTIFICATION_EXPANDED_DETAILS = "expandableDetails"
    const val NOTIFICATION_BIG_PICTURE = "BIG_PICTURE"
    const val NOTIFICATION_BIG_TEXT = "BIG_TEXT"

    /**
     * This is the same "type" string as NOTIFICATION_CTA_TYPE; the two constants differ only in
     * where they are looked up.
     */
    const val PULL_TYPE = "type"
}
