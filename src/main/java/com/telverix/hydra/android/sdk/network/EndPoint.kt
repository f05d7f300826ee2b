/*
 * Lists the relative paths the SDK calls, each flagged with whether its request body is encrypted
 * before sending.
 */
package com.telverix.hydra.android.sdk.network

enum class EndPoint(val endPoint: String, val encrypt: Boolean) {
    OAUTH("oauth/token", true),
    EVENTS("mapp/events", false),
    CLIENT_CREDENTIALS("oauth/authorize", true),
    CAMPAIGN_TRIGGERS("mapp/triggers", false),
    HYDRA_LOGS("mapp/logs", false),
    PULL_NOTIFICATIONS("mapp/messageInfo", false),
    UNKNOWN("mapp/unknown", false);
}
