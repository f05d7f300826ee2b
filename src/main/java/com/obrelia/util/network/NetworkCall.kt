package com.obrelia.util.network

/**
 * One prepared request: run it now (execute) or in the background (enqueue).
 */
interface NetworkCall<T> {
    fun execute(): NetworkResult<T>
    fun enqueue(callback: NetworkCallback<T>)
}

interface NetworkCallback<T> {
    fun success(result: NetworkResult<T>)
    fun error(networkException: NetworkException)
}

interface InternetConnectivityChecker {
    fun hasInternetConnectivity(): Boolean
    fun noInternetConnectivityMessage(): String
}
