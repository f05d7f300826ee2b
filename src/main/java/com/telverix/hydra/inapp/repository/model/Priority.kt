package com.telverix.hydra.inapp.repository.model

/**
 * Priority of an in-app campaign, read by name from the payload; TRANS when the payload has none.
 */
enum class Priority {
    TRANS
}
