package com.obrelia.cpsdk

/**
 * Answer of the pages endpoint: the page JSON of each configuration.
 */
data class AllPagesResponse(val pages: List<ConfigurationResponse>? = null)
