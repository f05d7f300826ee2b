/*
 * Rewrites the id of the only widget in the first display group when the configuration holds more
 * than one widget and that widget's extraConfig sets autoInvoke to true. CPBankOnlyWidget and
 * CPNewBankOnlyWidget become OBLWidget, CPStreamlinedEnrollmentWidget and CPRelinkWidget become
 * CPAllDataWidget, and other ids stay unchanged.
 */
package com.obrelia.cpsdk.external

import com.obrelia.cpsdk.OBLWidget
import com.obrelia.sdk.model.MainScreenConfiguration

/**
 * Mutates the configuration in place and returns the same instance. If any condition below fails,
 * nothing changes.
 */
internal fun skipWelcomeWidget(configuration: MainScreenConfiguration): MainScreenConfiguration = configuration.run {
    if (widgets.keys.size > 1) {
        // Requires at least one display group, because index 0 is read without a size check.
        if (displayWidgetGroups[0].widgets?.size == 1) {
            if (widgets.containsKey(displayWidgetGroups[0].widgets?.get(0)?.id)) {
                // Only a Boolean true matches, so a missing key or the string "true" leaves the id
                // unchanged.
                if (widgets.get(displayWidgetGroups[0].widgets?.get(0)?.id)?.extraConfig?.get("autoInvoke") == true) {
                    when (displayWidgetGroups[0].widgets?.get(0)?.id) {
                        "CPBankOnlyWidget" -> {
                            displayWidgetGroups[0].widgets?.get(0)?.id = OBLWidget
                        }
                        "CPNewBankOnlyWidget" -> {
                            displayWidgetGroups[0].widgets?.get(0)?.id = OBLWidget
                        }
                        "CPStreamlinedEnrollmentWidget" -> {
                            displayWidgetGroups[0].widgets?.get(0)?.id = "CPAllDataWidget"
                        }
                        "CPRelinkWidget" -> {
                            displayWidgetGroups[0].widgets?.get(0)?.id = "CPAllDataWidget"
                        }
                    }
                }
            }
        }
    }
    return this
}
