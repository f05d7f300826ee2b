package com.telverix.hydra.pushbase.model

/**
 * Represents push services
 */
enum class PushService {
    /**
     * FCM is the only value, so every Token names FCM as its service.
     */
    FCM,
}
