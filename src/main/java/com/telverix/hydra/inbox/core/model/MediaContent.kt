/*
 * Image reference for an inbox message; it may be blank when neither the body nor
 * expandableDetails has an image.
 */
package com.telverix.hydra.inbox.core.model

data class MediaContent(val image: String)
