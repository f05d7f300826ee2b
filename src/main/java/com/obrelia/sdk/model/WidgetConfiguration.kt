package com.obrelia.sdk.model

// Kotlin Class
data class WidgetConfiguration (

		var type: String,
		var label: String? = null,
		var subLabel: String? = null,
		val fieldGroups: List<FieldGroup>? = null,
		val buttons: List<ButtonConfiguration>? = null,
		val featureFlag: List<FeatureFlag>? = null,
		val otherResources: List<String>? = null,
		var otherResourcesMap: Map<String, String?>? = null,
		var extraConfig: Map<String, @JvmSuppressWildcards Any>? = null,
		var navigationMap: Map<String, String>? = null)
