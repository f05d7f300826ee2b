/*
 * Names trigger kinds; fromValue maps a raw string to one, returning CUSTOM for "" or any unknown
 * string.
 */
package com.telverix.hydra.inapp.repository.model

enum class TriggerType(val value:String) {

    INSTANT("INSTANT"),
    APP_LAUNCH("APP_LAUNCH"),
    CUSTOM("");

    companion object {
        private val TRIGGERS_MAP = TriggerType.values().associateBy(TriggerType::value)
        fun fromValue(value: String) = TRIGGERS_MAP[value] ?: CUSTOM
    }

}
