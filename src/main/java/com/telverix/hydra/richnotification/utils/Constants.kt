/*
 * Declares top-level compile-time string constants naming a notification payload, left and right
 * click actions, and an image index key.
 */
package com.telverix.hydra.richnotification.utils

const val HYDRA_NOTIFICATION_PAYLOAD = "HYDRA_NOTIFICATION_PAYLOAD"
const val INTENT_ACTION_NOTIFICATION_CLICK_LEFT = "ACTION_NOTIFICATION_CLICK_LEFT"
const val INTENT_ACTION_NOTIFICATION_CLICK_RIGHT = "ACTION_NOTIFICATION_CLICK_RIGHT"
const val KEY_IMAGE_INDEX = "imageIndex"
