/*
 * Names the string keys for an inbox item's image, message, and CTA type, text and link.
 */
package com.telverix.hydra.inbox.ui

internal object Constants {
    const val INBOX_ITEM_IMAGE = "image"
    const val INBOX_ITEM_MESSAGE = "message"

    const val INBOX_ITEM_CTA_TYPE = "type"
    const val INBOX_ITEM_CTA_TEXT = "actionText"
    const val INBOX_ITEM_CTA_LINK = "action"
}
