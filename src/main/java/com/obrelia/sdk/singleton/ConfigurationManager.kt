package com.obrelia.sdk.singleton

import com.obrelia.sdk.model.ApiMetadata
import com.obrelia.sdk.model.ConstantsConfiguration
import com.obrelia.sdk.model.LocalizedResources
import com.obrelia.sdk.model.MainScreenConfiguration
import com.obrelia.util.utils.FDLogger
import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson

// Kotlin Class
// The design configuration manager holds all of our configuration data being passed down
// from the client.
class ConfigurationManager constructor(private val localeString: String, private val gson: Gson, constantConfigurationString: String? = null, constantResourcesString: String? = null) {

	var mainScreenConfiguration: MainScreenConfiguration? = null
	var constantsConfiguration: ConstantsConfiguration? = null
	// we map the constant string name to a metadata object for that constant
	var apiMetadataMap: Map<String, ApiMetadata> = LinkedHashMap()

	// Loads configuration and resources (definitions used for localization) from client.
	// This method completes processing of the configuration synchronously.
	fun loadConfiguration(configuration: String): MainScreenConfiguration {
		// Mapping our FD API formatted JSON string to easily editable Kotlin objects
		FDLogger.d(TAG, "\n ******* ~~~~~~~~ Configuration  ~~~~~~~~  ******* \n $configuration")
		// A malformed string throws here, before any field of this manager changes.
		val mainScreenConfiguration: MainScreenConfiguration = gson.fromJson(configuration)
		// This replaces the previous map on each load instead of merging into it.
		apiMetadataMap = mainScreenConfiguration.extractApiMetaDataList()
		//Setting The link text color to button color if link text color is empty
		mainScreenConfiguration.branding?.apply {
			clientBranding?.apply {
				// Both null and "" fall back to the button color, but only when clientBranding is
				// present.
				if (linkTextColor.isNullOrEmpty()) {
					linkTextColor = buttonColor
				}
			}
		}

		// An empty resource map counts as absent, so no strings are populated.
		val nonEmptyResources = mainScreenConfiguration.localizedResources?.takeIf { it.isNotEmpty() }
		nonEmptyResources?.let {mainScreenConfiguration.populateStringValues(localeString, it)}
		// Assigned last, so a throw above leaves the previously loaded configuration in place.
		this.mainScreenConfiguration = mainScreenConfiguration

		return mainScreenConfiguration
	}

	fun loadResources(json: String) {
		val resources: LocalizedResources = gson.fromJson(json)

		// Before loadConfiguration has run, the parsed resources are discarded.
		mainScreenConfiguration?.let { mainScreenConfiguration ->
			mainScreenConfiguration.populateStringValues(localeString, resources.localizedResources)
		}
	}

	companion object {
		const val TAG = "CONFIGURATION"
	}

	// Responsible for parsing, and storing the constants.
	init {
		if (constantConfigurationString != null) {
			FDLogger.d(TAG, constantConfigurationString)
			constantsConfiguration = gson.fromJson(constantConfigurationString)
		}
		// Constants are parsed first so that these resources have a target; without constants they
		// are ignored.
		if (constantResourcesString != null) {
			val resources: LocalizedResources = gson.fromJson(constantResourcesString)

			constantsConfiguration?.let { constantsConfiguration ->
				constantsConfiguration.populateStringValues(localeString, resources.localizedResources)
			}
		}
	}
}
