/*
 * Describes the main screen's configuration as one data object of nested settings.
 */
package com.obrelia.sdk.model

import com.google.gson.annotations.SerializedName

data class MainScreenConfiguration(
    val v: Int?,
    var label: String?,
    var subLabel: String?,
    val branding: Branding?,
    val threatmetrix: Threatmetrix?,
    val encryption: Encryption?,
    val aggregator: Aggregator?,
    val PWMB: PWMB?,
    val EWS: EWS?,
    val buttons: List<ButtonConfiguration>?,
    @SerializedName("displayWidgets")
    val displayWidgetGroups: List<DisplayWidgetGroup>,
    val widgets: MutableMap<String, WidgetConfiguration>,
    val localizedResources: List<LocalizedResource>?
)
