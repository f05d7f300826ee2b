/*
 * Suspending callback that receives a CampaignPayload and returns a Boolean.
 */
package com.telverix.hydra.inapp.listener

import com.telverix.hydra.inapp.database.entity.CampaignPayload

interface SelfHandledInAppMessageListener {

    suspend fun handleInAppMessage(message: CampaignPayload): Boolean

}
