/*
 * Call-to-action kinds; marshalling picks one with valueOf, so a payload's type string must match
 * a name exactly.
 */
package com.telverix.hydra.inbox.core.model

enum class CTATYPE {
    EXTERNAL_URL,
    DEEP_LINK,
    UNKNOWN
}
