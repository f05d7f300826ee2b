package com.obrelia.cpsdk.external

/**
 * Each constant fixes one base URL, exposed through url.
 */
enum class Environment(val url: String) {
    INT("https://int.api.example"),
    DEV_V2("https://connect-dev.example"),
    SANDBOX("https://qa.api.example"),
    SANDBOX_V2("https://connect-qa.example"),
    CAT("https://cat.api.example"),
    CAT_V2("https://connect-cert.example"),
    PROD("https://prod.api.example"),
    PROD_V2("https://connect.example"),
    DEV("https://api-int.example")
}
