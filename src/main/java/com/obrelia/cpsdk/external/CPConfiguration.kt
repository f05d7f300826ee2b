package com.obrelia.cpsdk.external

/**
 * What a workflow call needs from the merchant: the page configuration id, the session token, the
 * public key the SDK encrypts with, the customer and the URL the result is posted to.
 */
data class CPConfiguration(
    var apiKey: String,
    var configId: String,
    var tokenId: String? = null,
    var publicKey: String? = null,
    var fdCustomerId: String? = null,
    var postUrl: String? = null,
    var deepLinkPath: String? = null,
    var fdAccountID: String? = null,
    var aggregatorKey: String? = null,
    var configurableFeatures: HashMap<String, Boolean>? = null
)
