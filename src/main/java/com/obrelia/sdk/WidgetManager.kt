/*
 * Adds a privacy policy widget to the main screen, taking its link and label from the parent
 * widget.
 */
package com.obrelia.sdk

import com.obrelia.sdk.model.WidgetConfiguration
import com.obrelia.sdk.ui.configurationManager

fun injectPrivacyPolicyWidget(parentWidgetConfiguration: WidgetConfiguration) {
    // Throws NullPointerException if the parent has no string privacyPolicyLink.
    val extraConfig = mutableMapOf<String, Any>(
        "privacyPolicyLink" to (parentWidgetConfiguration.extraConfig?.get("privacyPolicyLink") as? String)!!
    )
    // Does nothing if the screen configuration or its widgets are null, and replaces any widget
    // under this key.
    configurationManager.mainScreenConfiguration?.widgets?.put(
        "CPPrivacyPolicyWidget",
        WidgetConfiguration(
            type = "CPPrivacyPolicyWidget",
            label = parentWidgetConfiguration.otherResourcesMap?.get("privacyPolicy.label"),
            extraConfig = extraConfig
        )
    )
}
