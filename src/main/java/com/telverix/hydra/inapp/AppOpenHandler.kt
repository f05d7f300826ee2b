/*
 * Fetches campaign triggers from the network and stores each parsed trigger through the local
 * repository. syncTriggerData starts syncCampaignTriggers on an IO coroutine and does not wait for
 * it. On success, Parser turns the response into payloads, and a second IO coroutine passes them
 * to handleSilentPush. Errors are logged, not thrown.
 */
package com.telverix.hydra.inapp

import android.content.Context

import com.telverix.hydra.android.sdk.interfaces.ResponseCallback
import com.telverix.hydra.android.sdk.network.NetworkManager
import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.inapp.repository.LocalRepository
import com.telverix.hydra.inapp.repository.Parser

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.json.JSONObject

internal class AppOpenHandler(
    val context: Context,
    private val baseNetworkManager: NetworkManager?,
    private val localRepository: LocalRepository
) {

    fun syncTriggerData() {
        try {
            Logger.v("onAppOpen() : AppOpenHandler will try to sync campaign triggers")
            // The try only covers starting the coroutine, and exceptions raised inside it are
            // caught by syncCampaignTriggers.
            CoroutineScope(Dispatchers.IO).launch {
                syncCampaignTriggers()
            }
        } catch (e: Exception) {
            Logger.v("onAppOpen() : $e")
        }
    }

    /**
     * With a null network manager this does nothing and no callback fires. Returns once the
     * synced campaigns are stored.
     */
    suspend fun syncCampaignTriggers() {
        try {
            // This is set only inside notifySuccess, so it stays null when the fetch fails or the
            // callback has not run yet.
            var storing: Job? = null
            val options: JSONObject = JSONObject()

            baseNetworkManager?.fetchCampaignTriggers(context, options, object : ResponseCallback {
                override fun notifySuccess(response: String) {
                    Logger.v("syncCampaignTriggers() : AppOpenHandler These are the triggers $response")
                    val parseTriggerList = Parser().parseJsonResponse(context, response)

                    Logger.v("syncCampaignTriggers() : AppOpenHandler Parsed triggers $parseTriggerList")
                    // Payloads are stored one at a time, in list order, within this single
                    // coroutine.
                    storing = CoroutineScope(Dispatchers.IO).launch {
                        for(payload in parseTriggerList) {
                            localRepository.handleSilentPush(context, payload)
                        }
                    }
                }

                // Nothing is stored on error, and only the message is logged.
                override fun notifyError(errorCode: Int?, errorMessage: String?) {
                    Logger.d("syncCampaignTriggers Failed: \n\t$errorMessage")
                }
            })
            // The wait happens only if notifySuccess ran before fetchCampaignTriggers returned; a
            // null job means no wait.
            storing?.join()
        } catch (e: Exception) {
            Logger.v("syncCampaignTriggers() : $e")
        }
    }
}
