/*
 * Push gateways, matched by exact lowercase name; marshalling uses fcm when the payload has no
 * gateway.
 */
package com.telverix.hydra.inbox.core.model

enum class GATEWAY {
    fcm,
    xiaomi
}
