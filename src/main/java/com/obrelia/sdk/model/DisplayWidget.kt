package com.obrelia.sdk.model

/**
 * An entry of a display-widget group; id is the key of its WidgetConfiguration.
 */
data class DisplayWidget(
    var id: String,
    var label: String? = null,
    var subLabel: String? = null,
    var icon: String? = null,
    val displayType: DisplayType? = null
)
