/*
 * Wraps OkHttp requests as NetworkCall objects and routes their results to the UI. Each request is
 * logged under a sequence number and can run synchronously or asynchronously. The response is
 * turned into a NetworkResult, or into a NetworkException whose code tells where it failed: S500
 * for 5xx, C001 for IO, C002 for a missing body, C003 for parsing and C004 for no connectivity. On
 * the UI side, a progress dialog stays up until a MutableLiveData of NetworkResource changes. Each
 * change then either passes the response to a success callback or shows an error dialog.
 */
package com.obrelia.util.network

import android.content.Context

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.afollestad.materialdialogs.MaterialDialog
import com.obrelia.util.utils.FDLogger
import com.obrelia.util.utils.dismissProgress
import com.obrelia.util.utils.showErrorDialog
import com.obrelia.util.utils.showProgress
import com.github.salomonbrys.kotson.isWildcard
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.util.concurrent.atomic.AtomicInteger

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import okio.Buffer

fun Any.toJsonRequestBody(gson: Gson) = RequestBody.create(MediaTypes.JSON, gson.toJson(this))

/**
 * Writes the body of a rebuilt copy of the request into an Okio buffer. A request with no body
 * gives an empty string. The fallback text is used only when writing throws an IOException that
 * has no message.
 */
fun Request.bodyToString(): String {
    return try {
        val request = newBuilder().build()
        val buffer = Buffer()
        request.body?.writeTo(buffer)
        buffer.readUtf8()
    } catch (e: IOException) {
        e.message
    } ?: "<body is empty>"
}


/**
 * Being inline and reified, T is known at runtime, so the default parser can compare T::class and
 * capture the full generic type in a TypeToken.
 */
private inline fun <reified T> Request.Builder.createCall(
    counter: AtomicInteger,
    okHttpClient: OkHttpClient,
    gson: Gson,
    internetConnectivityChecker: InternetConnectivityChecker?,
    errorResponseClass: Class<out ErrorResponse>,
    noinline responseParser: (Response, Int) -> T = { response, sequence ->
        val bodyString = response.body?.string()

        FDLogger.d("NETWORK", "RESPONSE $sequence BODY:")
        FDLogger.json("NETWORK", bodyString ?: "empty")
        if (response.code >= 500) {
            // The 5xx check runs before isSuccessful, so server errors are never parsed as data or
            // as an ErrorResponse.
            throw NetworkException(false, "S500", bodyString ?: response.message)
        }
        if (response.isSuccessful) {
            when (T::class) {
                // When T is Unit the body is ignored, so an empty successful response is not an
                // error.
                Unit::class -> Unit as T
                else -> {
                    if (bodyString == null) {
                        throw NetworkException(false, "C002", "response had no body")
                    }
                    try {
                        // The anonymous subclass keeps T's type arguments, for example List<Item>
                        // rather than the raw List, for Gson.
                        val typeToken = object : TypeToken<T>() {}
                        val tokenType = typeToken.type

                        // A wildcard parameterized type is read as its raw type. Any other type
                        // is read as it is (Gson takes a wildcard as its bound).
                        val resultType = if (tokenType is ParameterizedType && tokenType.isWildcard()) {
                            tokenType.rawType
                        } else {
                            tokenType
                        }

                        gson.fromJson(bodyString, resultType)
                    } catch (e: Exception) {
                        throw NetworkException(false, "C003", e.message ?: "")
                    }
                }
            }
        } else {
            val errorResponse = try {
                gson.fromJson(bodyString, errorResponseClass)
            } catch (e: Exception) {
                throw NetworkException(false, "C003", e.message ?: "")
            }
            // Unparseable or empty error bodies are reported as parsing errors
            throw errorResponse?.networkException ?: NetworkException(false, "C003", "")
        }
    }
): NetworkCall<T> {
    // The counter is shared across calls, and incrementAndGet keeps numbers unique across threads.
    // If it starts at 0, the first request is logged as 1, and its REQUEST and RESPONSE lines can
    // be matched by that number.
    val sequence = counter.incrementAndGet()

    val request = build()

    FDLogger.d("NETWORK", "REQUEST $sequence URL: ${request.url}")
    FDLogger.d("NETWORK", "REQUEST $sequence HEADERS: ${request.headers.toMultimap().entries}")
    FDLogger.d("NETWORK", "REQUEST $sequence METHOD: ${request.method}")
    FDLogger.d("NETWORK", "REQUEST $sequence BODY:")
    FDLogger.json("NETWORK", request.bodyToString())

    // The request and the OkHttp Call are created once here. The returned NetworkCall therefore
    // wraps a single Call, which OkHttp lets run only once, whether through execute or enqueue.
    val call = okHttpClient.newCall(request)
    return object : NetworkCall<T> {
        override fun execute(): NetworkResult<T> {
            // Runs on the caller's thread with no connectivity check. IOException and
            // NetworkException from the call or the parser reach the caller.
            val response = FirebasePerfOkHttpClient.execute(call)
            return NetworkResult(response.code, responseParser(response, sequence))
        }

        override fun enqueue(callback: NetworkCallback<T>) {
            // Only an explicit false stops the call; a null checker counts as connected. The error
            // is delivered at once on the calling thread, with the first flag set to true.
            if (internetConnectivityChecker?.hasInternetConnectivity() == false) {
                callback.error(
                    NetworkException(
                        true,
                        "C004",
                        internetConnectivityChecker.noInternetConnectivityMessage()
                    )
                )
                return
            }
            FirebasePerfOkHttpClient.enqueue(call, object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    FDLogger.d("NETWORK", "RESPONSE $sequence IOEXCEPTION: ${e.message}")
                    callback.error(NetworkException(false, "C001", e.message ?: ""))
                }

                override fun onResponse(call: Call, response: Response) {
                    FDLogger.d("NETWORK", "RESPONSE $sequence CODE: ${response.code}")
                    // Parsing runs on OkHttp's callback thread. An IOException while reading the
                    // body is reported as C001, like a transport failure.
                    try {
                        callback.success(NetworkResult(response.code, responseParser(response, sequence)))
                    } catch (e: NetworkException) {
                        FDLogger.d("NETWORK", "RESPONSE $sequence EXCEPTION: ${e.code} ${e.details}")
                        callback.error(e)
                    } catch (e: IOException) {
                        FDLogger.d("NETWORK", "RESPONSE $sequence IOEXCEPTION: ${e.message}")
                        callback.error(NetworkException(false, "C001", e.message ?: ""))
                    }
                }
            })
        }
    }
}

fun <T> Context.blockUIForNetworkRequest(
    lifecycleOwner: LifecycleOwner,
    progressDialog: MaterialDialog?,
    showDeveloperError: Boolean = false,
    mutableLiveData: MutableLiveData<NetworkResource<T>>,
    handleNetworkException: ((NetworkException) -> Boolean)? = null,
    success: (T) -> Unit = {}
) {
    // The observer stays registered, so every later value also dismisses the dialog and is
    // handled. A value already held by the LiveData is delivered once the owner is active.
    progressDialog?.showProgress()
    mutableLiveData.observe(lifecycleOwner, Observer<NetworkResource<T>> { networkResource ->
        progressDialog?.dismissProgress()
        handleNetworkResourceChange(networkResource, showDeveloperError, handleNetworkException, success)
    })
}

fun <T> Context.handleNetworkResourceChange(
    networkResource: NetworkResource<T>?,
    showDeveloperError: Boolean,
    handleNetworkException: ((NetworkException) -> Boolean)? = null,
    success: ((T) -> Unit) = {}
) {
    if (networkResource == null) {
        FDLogger.w("NETWORK", "Network resource is null")
        return
    }

    // A response takes priority: if both fields are set, only success runs, and the return leaves
    // the whole function.
    networkResource.response?.let {
        success(it)
        return
    }

    // A handler returning true consumes the error; no handler, or a result of false, shows the
    // dialog. A resource with neither field set does nothing.
    networkResource.exception?.let { exception ->
        if (handleNetworkException?.invoke(exception) != true) {
            // show error dialog
            this@handleNetworkResourceChange.showErrorDialog(
                exception.getErrorMessage(showDeveloperError, this@handleNetworkResourceChange)
            )
        }
    }

}
