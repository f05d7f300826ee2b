/*
 * Mutable holder of optional string fields plus nested user identification details, all null by
 * default and meant to be filled in after construction.
 */
package com.obrelia.cpsdk

data class PWMB (
    var type : String? = null,
    var userIdentificationDetails : UserIdentificationDetailsPWMB? = null,
    var requestSignature : String? = null,
    var callType : String? = null,
    var oblTransactionType : String? = null,
    var merchantReference : String? = null,
    var status : String? = null,
    var panel : String? = null,
    var paymentType : String? = null,
    var paymentProviderType : String? = null,
    var paymentAccountVerified : String? = null,
    var returnUrl : String? = null
){}
