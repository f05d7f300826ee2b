package com.obrelia.cpsdk

/**
 * The const flags are fixed at compile time, but the var flags can change at runtime.
 */
object CPDevConstant {
    const val IS_DEVELOPMENT = false
    var IS_PWMB_SANDBOX = false
    var IS_TEST_ENV = false
    const val DISABLE_CERTIFICATE_PINNING = false

    /**
     * Setting: where ConnectPay's server answers (its stand-in on this machine unless the system
     * property connectpay.server names another); each Environment is a path under it.
     */
    val SERVER_URL: String = System.getProperty("connectpay.server", "http://127.0.0.1:8733")
}
