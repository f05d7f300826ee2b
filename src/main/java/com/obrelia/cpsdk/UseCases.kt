package com.obrelia.cpsdk

/**
 * The use case ("RelinkAccount", "ACHPurchase", "StreamLinedEnrollment", ...) the bank-login
 * widgets run for, taken from the widget's navigation map; null for a plain bank-only enrollment.
 */
object UseCases {
    var currentUseCase: String? = null
}
