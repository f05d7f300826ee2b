package com.telverix.hydra.pushbase.notification.model

/**
 * Layout of the expanded notification; names are matched exactly against the payload "style" text.
 */
enum class STYLE {
    BIG_TEXT,
    BIG_PICTURE,
    MANUAL_CAROUSEL,
    FILMSTRIP_CAROUSEL,
    AUTO_CAROUSEL,
    VIDEO
}
