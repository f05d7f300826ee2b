package com.obrelia.cpsdk

/**
 * The const flags are fixed at compile time, but the var flags can change at runtime.
 */
object CPDevConstant {
    const val IS_DEVELOPMENT = false
    var IS_PWMB_SANDBOX = false
    var IS_TEST_ENV = false
    const val DISABLE_CERTIFICATE_PINNING = false
}
