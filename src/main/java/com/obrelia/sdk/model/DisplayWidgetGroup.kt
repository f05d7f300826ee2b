/*
 * A labelled group of DisplayWidget entries, with sub-label and icon.
 */
package com.obrelia.sdk.model

data class DisplayWidgetGroup(
    val id: String?,
    var label: String? = null,
    var subLabel: String? = null,
    var icon: String? = null,
    val widgets: List<DisplayWidget>? = null
)
