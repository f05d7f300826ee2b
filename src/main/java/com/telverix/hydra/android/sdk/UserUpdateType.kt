/*
 * Names the kinds of user update, each paired with a fixed string kept in type.
 */
package com.telverix.hydra.android.sdk

enum class UserUpdateType(
    val type: String,
) {
    PROFILE("profile"),
    PUSH_OPTED("pushOpted"),
    FCM_TOKEN("fcmToken"),
    MI_TOKEN("miToken"),
    PREFERENCES ("preferences")
}
