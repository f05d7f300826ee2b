/*
 * Fronts CPApiClient and ThreatMetrixWrapper for the SDK. Each method starts work in the
 * background and returns a SingleLiveEvent at once; the event is filled when the work finishes.
 * Network results reach their event through LiveDataNetworkCallback on the shared handler.
 * Profiling results are posted to that same handler after a short delay. Tokens, keys and URLs are
 * read from cpConfigurationInternal on every call, so changes to it apply to the next request.
 */
package com.obrelia.cpsdk.singleton

import android.content.Context
import android.os.Handler
import com.obrelia.cpsdk.AesEncryptedRequestPayload
import com.obrelia.cpsdk.CPConfigurationInternal
import com.obrelia.cpsdk.CPSDKResponse
import com.obrelia.cpsdk.PostResponse
import com.obrelia.sdk.singleton.ConfigurationManager
import com.obrelia.util.network.LiveDataNetworkCallback
import com.obrelia.util.network.NetworkResource
import com.obrelia.util.network.SingleLiveEvent
import com.obrelia.util.utils.FDLogger
import com.lexisnexisrisk.threatmetrix.rl.TMXProfilingHandle

class CPRepository(
        private val context: Context,
        private val apiClient: CPApiClient,
        private val cpConfigurationInternal: CPConfigurationInternal,
        private val configurationManager: ConfigurationManager,
        private val threatMetrixWrapper: ThreatMetrixWrapper,
        private val handler: Handler,
        private val base64Provider: Base64Provider
) {


    /**
     * If cpConfigurationInternal.tokenId is null, the non-null assertion throws before any request
     * is sent. Otherwise the returned event starts empty and is set once the enqueued call
     * completes, with either success or error.
     */
    fun updateCPApi(
            cpSaveAccountRequest: AesEncryptedRequestPayload,
            endpoint: String
    ): SingleLiveEvent<NetworkResource<CPSDKResponse>> {

        val data = SingleLiveEvent<NetworkResource<CPSDKResponse>>()
        apiClient.updateCPApi(
                cpSaveAccountRequest,
                cpConfigurationInternal.tokenId!!,
                cpConfigurationInternal.apiKey,
                cpConfigurationInternal.environment,
                endpoint
        ).enqueue(
                LiveDataNetworkCallback(
                        handler,
                        data
                )
        )

        return data
    }

    /**
     * Sends the status string to the configured post URL together with the customer id. No tokenId
     * is read here, so this call has no non-null precondition.
     */
    fun updatePostUrl(
        postUrlStatusRequest: String
    ): SingleLiveEvent<NetworkResource<PostResponse>> {

        val data = SingleLiveEvent<NetworkResource<PostResponse>>()
        apiClient.updatePostUrl(
            cpConfigurationInternal.postUrl.toString(),
            postUrlStatusRequest,
            cpConfigurationInternal.fdCustomerId.toString()
        ).enqueue(
            LiveDataNetworkCallback(
                handler,
                data
            )
        )

        return data
    }

    /**
     * Same flow and tokenId precondition as updateCPApi, but without an endpoint argument.
     */
    fun getCustomerData(
            cpSaveAccountRequest: AesEncryptedRequestPayload
    ): SingleLiveEvent<NetworkResource<CPSDKResponse>> {

        val data = SingleLiveEvent<NetworkResource<CPSDKResponse>>()
        apiClient.getCustomerData(
                cpSaveAccountRequest,
                cpConfigurationInternal.tokenId!!,
                cpConfigurationInternal.apiKey,
                cpConfigurationInternal.environment
        ).enqueue(
                LiveDataNetworkCallback(
                        handler,
                        data
                )
        )

        return data
    }

    /**
     * orgId is null when the main screen configuration or its threatmetrix section is missing, and
     * it is passed on as null. The result is set 100 ms after profiling completes, through the
     * handler, so observers receive it on the handler's thread. A null result is delivered as
     * null.
     */
    fun doThreatMetrixProfiling(): SingleLiveEvent<TMXProfilingHandle.Result> {
        val data = SingleLiveEvent<TMXProfilingHandle.Result>()

        threatMetrixWrapper.init(
                context,
                configurationManager.mainScreenConfiguration?.threatmetrix?.orgId
        ) { result ->
            FDLogger.d(
                    "THREATMETRIX",
                    "Profiling Completed [Status] [ ${result?.status?.desc ?: "Unknown"} ]"
            )
            handler.postDelayed({ data.value = result }, 100)
        }
        return data
    }

    /**
     * Identical to doThreatMetrixProfiling: it calls threatMetrixWrapper.init again and returns a
     * new event of its own.
     */
    fun save(): SingleLiveEvent<TMXProfilingHandle.Result> {
        val data = SingleLiveEvent<TMXProfilingHandle.Result>()

        threatMetrixWrapper.init(
                context,
                configurationManager.mainScreenConfiguration?.threatmetrix?.orgId
        ) { result ->
            FDLogger.d(
                    "THREATMETRIX",
                    "Profiling Completed [Status] [ ${result?.status?.desc ?: "Unknown"} ]"
            )
            handler.postDelayed({ data.value = result }, 100)
        }
        return data
    }

}
