package com.obrelia.cpsdk

/**
 * Configuration response holding the page JSON
 */
data class ConfigurationResponse(val pageJson:String)
