package com.garsatia.core.repository

import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ListenableWorker
import com.garsatia.core.callback.GarsatiaRequestCallback
import com.garsatia.core.model.Events
import com.garsatia.core.model.GarsatiaJSONError
import java.util.concurrent.TimeUnit
import retrofit2.Call

/**
 * This contract handles the behavior of the request which will be sent to the endpoints giving the necessaries methods to be able to send it.
 * @property call is the function to be defined which call the endpoints defined with a customized request
 * @property constraints is a list of requirements defined from where the enqueue request will be able to run in order to retry it. Only send if we have connectivity.
 * @property inputData is a data as pair of key/values which has the customized information needed only by Workers to parse from the request to be sent
 * @property workerClass is the class which will handle the worker, used only when the request has failed
 * @property workerTag is just to identify where the work is being enqueue to be able to identify in order to interact with.
 * @property backoffCriteria is a tuple with the policy, the time and the time unit to be used for retrying the enqueued request
 * @property mobileReportClass is a class which will be created to be able to enqueue it through the MobileReportWorker
 */
interface RequestContract {
    /**
     * Typed Unit because only the status and the error body of a response are used, never a
     * success body.
     */
    val call: Call<Unit>
    val constraints: Constraints
    val inputData: Data
    /**
     * Unlike inputData, this depends on the failure being reported, so it takes the decoded error.
     */
    fun getMobileReportInputData(garsatiaError: GarsatiaJSONError): Data
    val workerClass: Class<out ListenableWorker>
    val workerTag: String
    /**
     * The same criteria apply to both the resend work and the report work.
     */
    val backoffCriteria: Triple<BackoffPolicy, Long, TimeUnit>
    /**
     * In GarsatiaRequest this worker is chained after workerClass only for failures that are not
     * network failures.
     */
    val mobileReportClass: Class<out ListenableWorker>

    /**
     * The function will give the capability to customize a request to be prepared and the try to send it.
     * @property payload contains the data which needs to be sent
     * @property customerId this is the consumer Id which will be from the client when sending the information
     * @property source is the source name of the request which will be prepared for the request
     */
    fun prepareRequest(payload: Events?, customerId: String?, source: String? = null): RequestContract

    /**
     *  This function gives the capabilities to send the data directly from here without care of the bunch of lines of the call declaration and asynchronous process such as [prepareRequest]
     * @property callback is the interface which will be used for communicating the success or failure callback response to the interested
     */
    fun enqueue(callback: GarsatiaRequestCallback? = null)

    /**
     *  This function gives the opportunity to enqueue a failed request for retrying it
     * @property garsatiaError is the error which was coming from the server in JSON object which could be parsed using Json decoded format
     * @property isNetworkFail indicates if the failure the request came from an unexpected network status, otherwise, it came from the server.
     */
    fun retryFailedEnqueue(garsatiaError: GarsatiaJSONError, isNetworkFail: Boolean = false)
}
