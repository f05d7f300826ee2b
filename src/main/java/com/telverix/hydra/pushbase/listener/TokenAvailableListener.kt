package com.telverix.hydra.pushbase.listener

import com.telverix.hydra.pushbase.model.Token

/**
 * Internal to the SDK; delivers the token together with the push service it belongs to.
 */
internal interface TokenAvailableListener {
    /**
     * Typically called when push token is available.
     */
    fun onTokenAvailable(token: Token)
}
