package com.telverix.hydra.inbox.core.model

/**
 * The title and message text of an inbox message.
 */
data class TextContent(val title: String, val message: String)
