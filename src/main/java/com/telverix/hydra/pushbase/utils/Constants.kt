/*
 * Holds the constant values shared across the push module: payload field keys, Intent extra and
 * action names, preference keys, tracking event names, result codes and notification channel
 * identifiers. Other code matches data against these exact values. Changing a value breaks
 * matching with anything already stored or sent under the old one.
 */
package com.telverix.hydra.pushbase.utils

// Central location for all constants and strings
object Constants {

    /**
     * Each value equals its constant name, so the stored or compared text reads the same as the
     * identifier.
     */
    const val TOKEN_REGISTERED_VIA_APP = "TOKEN_REGISTERED_VIA_APP"
    const val TOKEN_REGISTERED_VIA_HYDRA = "TOKEN_REGISTERED_VIA_HYDRA"

    // Pull Notification
    const val PULL_RECEIVER = "receiver"
    const val PULL_CHANNELS = "channels"

    /**
     * Channel codes are used as they stand. "INAPP" is the same text as PULL_TYPE_INAPP, so the
     * value alone does not show whether it came from the channel field or the type field.
     */
    const val PULL_CHANNEL_NC = "NC"
    const val PULL_CHANNEL_INAPP = "INAPP"
    const val PULL_CHANNEL_MPUSH = "MPUSH"
    const val INTENT_EXIT = "INTENT_EXIT"

    const val PULL_TYPE_PUSH = "PUSH"
    const val PULL_TYPE_INAPP = "INAPP"

    // Prefs
    const val KEY_IS_RE_NOTIFICATION = "isReNotification"
    const val KEY_LAST_NOTIFICATION_ID = "PREF_LAST_NOTIFICATION_ID"
    const val KEY_LAST_SHOWN_SCOPE = "PREF_LAST_SHOWN_SCOPE"

    const val HYDRA_NOTIFICATION_ID = "HYDRA_NOTIFICATION_ID"
    const val HYDRA_NOTIFICATION_ACTION = "HYDRA_NOTIFICATION_ACTION"
    /**
     * VideoTemplateActivity reads the NotificationPayload parcelable from its launching Intent
     * under this key.
     */
    const val HYDRA_NOTIFICATION_PAYLOAD = "HYDRA_NOTIFICATION_PAYLOAD"
    const val INTENT_ACTION_NOTIFICATION_CLICK_LEFT = "ACTION_NOTIFICATION_CLICK_LEFT"
    const val INTENT_ACTION_NOTIFICATION_CLICK_RIGHT = "ACTION_NOTIFICATION_CLICK_RIGHT"

    // Permission
    const val NOTIFICATION_PERMISSION = "android.permission.POST_NOTIFICATIONS"
    const val NOTIFICATION_PERMISSION_NOT_GRANTED = "PERMISSION_NOT_GRANTED"
    const val NOTIFICATION_SUCCESS_STATUS = "SUCCESS"
    const val NOTIFICATION_INCORRECT_CUID = "INCORRECT_CUID"

    // Notification
    const val INTENT_ACTION_NOTIFICATION_DISMISS = "ACTION_NOTIFICATION_DISMISS"
    const val NOTIFICATION_FALLBACK_CHANNEL_ID = "hydra_default_channel"
    const val NOTIFICATION_FALLBACK_CHANNEL_NAME = "General"
    const val NOTIFICATION_NON_HYDRA_CHANNEL_ID = "hydra_non_hydra_channel"
    const val NOTIFICATION_NON_HYDRA_CHANNEL_NAME = "Other Notifications"
    const val KEY_IMAGE_INDEX = "imageIndex"
    const val AUTO_CAROUSEL = "AUTO"
    /**
     * The value differs from the constant name, so any code matching on it must use
     * "APP_ICON_IS_NOT_PROVIDED".
     */
    const val NOTIFICATION_METADATA_NOT_AVAILABLE = "APP_ICON_IS_NOT_PROVIDED"
    const val NOTIFICATION_PULL_CONNECTION_TIMEOUT_INBOX: Long = 30000L
    /**
     * The key "type" is also used by NOTIFICATION_CTA_TYPE and NOTIFICATION_MEDIA_TYPE. The
     * separate constants only mark which object the key is read from.
     */
    const val PULL_TYPE = "type"
    const val PULL_DATA = "data"

    const val PULL_NOTIFICATION_ROUTE = "pull"
    const val PUSH_NOTIFICATION_ROUTE = "push"

    const val NOTIFICATION_ROUTE = "notification_route"
    /**
     * For SHOWN the value is "push_notification_view" and for DISMISSED it is
     * "push_notification_close", so a search by the constant name's wording will not find them.
     */
    const val PUSH_NOTIFICATION_RECEIVED = "push_notification_received"
    const val PUSH_NOTIFICATION_SHOWN = "push_notification_view"
    const val PUSH_NOTIFICATION_DISMISSED = "push_notification_close"
    const val PUSH_NOTIFICATION_CLICK = "push_notification_click"
    const val PUSH_NOTIFICATION_IGNORED = "push_notification_ignored"
    const val PUSH_NOTIFICATION_REJECTED = "push_notification_rejected"
    /**
     * ValidationUtil passes this as the rejection result when the payload message is blank.
     */
    const val NOTIFICATION_MESSAGE_NOT_AVAILABLE = "MESSAGE_NOT_AVAILABLE"
    const val NOTIFICATION_SCOPE_NOT_AVAILABLE = "SCOPE_NOT_AVAILABLE"

    // Notification Keys
    const val NOTIFICATION_RESULT = "result"
    const val NOTIFICATION_TITLE = "title"
    const val NOTIFICATION_BODY = "body"
    const val NOTIFICATION_IMAGE = "image"
    const val NOTIFICATION_STYLE = "style"
    const val NOTIFICATION_VARIATION_ID = "variationId"
    const val NOTIFICATION_CAMPAIGN_ID = "campaignId"
    const val NOTIFICATION_MESSAGE_ID = "messageId"
    const val NOTIFICATION_ACCOUNT_ID = "accountId"
    const val NOTIFICATION_CUID = "cuid"
    const val NOTIFICATION_GATEWAY = "gateway"
    const val NOTIFICATION_CTAS_LIST = "ctas"
    const val NOTIFICATION_CTA = "cta"
    const val NOTIFICATION_CTA_TYPE = "type"
    /**
     * The CTA keys do not follow the constant names: the text is under "actionText" and the link
     * is under "action".
     */
    const val NOTIFICATION_CTA_TEXT = "actionText"
    const val NOTIFICATION_CTA_LINK = "action"
    const val NOTIFICATION_CTA_URL = "ctaUrl"
    const val NOTIFICATION_CUSTOM_DATA = "custom"
    const val NOTIFICATION_CUSTOM_KEY = "key"
    const val NOTIFICATION_CUSTOM_VALUE = "value"
    const val NOTIFICATION_EXPANDED_DETAILS = "expandableDetails"
    const val NOTIFICATION_MESSAGE = "message"
    const val NOTIFICATION_SENDER_ID = "senderId"
    const val NOTIFICATION_SCOPE = "scope"
    const val NOTIFICATION_MEDIA = "media"
    const val NOTIFICATION_MEDIA_TEXT = "text"
    const val NOTIFICATION_MEDIA_TYPE = "type"
    const val NOTIFICATION_MEDIA_URL = "url"
}
