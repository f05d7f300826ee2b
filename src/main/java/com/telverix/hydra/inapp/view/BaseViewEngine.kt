/*
 * Contract every in-app template engine follows: build the view for a campaign payload, deliver it
 * through a callback, and report its view type.
 */
package com.telverix.hydra.inapp.view

import android.content.Context
import android.view.View
import com.telverix.hydra.inapp.database.entity.CampaignPayload
import com.telverix.hydra.inapp.repository.model.ViewType

interface BaseViewEngine {
    fun createInAppView(
        context: Context, campaignPayload: CampaignPayload, inAppView: (view: View) -> Unit
    )

    fun getViewType(campaignPayload: CampaignPayload): ViewType

}
