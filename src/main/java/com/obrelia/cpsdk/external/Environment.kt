package com.obrelia.cpsdk.external

import com.obrelia.cpsdk.CPDevConstant.SERVER_URL

/**
 * Each constant fixes one base URL, exposed through url: a path of its own under the
 * CPDevConstant.SERVER_URL setting.
 */
enum class Environment(val url: String) {
    INT("$SERVER_URL/int"),
    DEV_V2("$SERVER_URL/dev_v2"),
    SANDBOX("$SERVER_URL/sandbox"),
    SANDBOX_V2("$SERVER_URL/sandbox_v2"),
    CAT("$SERVER_URL/cat"),
    CAT_V2("$SERVER_URL/cat_v2"),
    PROD("$SERVER_URL/prod"),
    PROD_V2("$SERVER_URL/prod_v2"),
    DEV("$SERVER_URL/dev")
}
