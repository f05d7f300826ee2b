package com.telverix.hydra.android.sdk.event

/**
 * Kinds of queued events; DBManager stores types 1 to 6, and a failure retry only flushes.
 */
enum class EventType(val type: Int) {
    EVENT_USER_SIGN_UP(1),
    EVENT_USER_SIGN_IN(2),
    EVENT_USER_UPDATE(3),
    EVENT_USER_OUT(4),
    EVENT_BEHAVIORAL(5),
    EVENT_DLR(6),
    EVENT_FAILURE_RETRY(7)
}
