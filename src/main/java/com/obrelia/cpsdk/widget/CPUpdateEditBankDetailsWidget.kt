package com.obrelia.cpsdk.widget

import com.obrelia.sdk.ui.SDKActivity

/**
 * The bank details update screen in its edit form, with its own opt-in text.
 */
class CPUpdateEditBankDetailsWidget(activity: SDKActivity) : CPUpdateBankDetailsWidgetView(activity) {
    override fun getOptInText(): String? {
        return configurationManager.mainScreenConfiguration?.localizedResources!![0].strings["CPUpdateEditBankDetailsWidget.optInText"]
    }
}
