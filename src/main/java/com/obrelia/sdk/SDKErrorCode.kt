/*
 * Error categories that SDKError parcels by constant name.
 */
package com.obrelia.sdk

enum class SDKErrorCode {
    SDK_INSTANCE_DESTROYED,
    CONFIGURATION_MISSING,
    PAGE_JSON_MISMATCH,
    USER_CANCELLED,
    NETWORK_ERROR
}
