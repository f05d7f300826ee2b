package com.telverix.hydra.pushbase.model

/**
 * Data class representing a push token.
 *
 * @property token The token string
 * @property service The associated push service (e.g., FCM)
 */
internal data class Token(
    val token: String,
    val service: PushService,
)
