/*
 * Mutable holder for session settings; data class equality compares each of the thirteen fields,
 * so two configurations are equal only when all of them match.
 */
package com.obrelia.cpsdk

/**
 * Only apiKey and environment must be supplied; every other field defaults to null.
 */
data class CPConfigurationInternal (
        var apiKey: String,
        var environment: String,
        var pageUrl: String? = null,
        var fdCustomerId: String? = null,
        var tokenId: String? = null,
        var publicKey: String? = null,
        var workflowName: String? = null,
        var postUrl: String? = null,
        var deepLinkPath: String? = null,
        var dataMap: Map<String, String>? = null,
        var fdAccountID: String? = null,
        var aggregatorKey: String? = null,
        var configurableFeatures : HashMap<String,Boolean>? = null

)
