/*
 * Offers helpers for UTC timestamps, the active network's transport, reflective class loading,
 * permission checks and Bundle-to-JSON conversion. It also keeps an in-memory copy of the push
 * token and permission read from the preferences. cachePushInfo writes that copy into a plain
 * HashMap, and getCachedData returns the same map, so readers see later writes.
 */
package com.telverix.hydra.android.sdk.utils

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.json.JSONObject

internal object Util {

    private val cachedData = HashMap<String, Any>()

    /** The current time as an ISO-8601 UTC instant, e.g. 2024-05-01T10:00:00.123Z. */
    fun getCurrentTimeStamp(): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())

    /**
     * The JVM name avoids a clash with getCurrentTimeStamp(), which the default getter name would
     * duplicate. Each read formats a fresh time.
     */
    @get:JvmName("currentTimeStamp")
    val currentTimeStamp: String
        get() = getCurrentTimeStamp()

    fun getDeviceNetworkType(context: Context): String {
        // Gives UNKNOWN when the service is unavailable and NONE when there is no active network.
        // When several transports are reported, the first match wins, so Wi-Fi is chosen over
        // cellular.
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return "UNKNOWN"
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return "NONE"
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "MOBILE"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ETHERNET"
            else -> "OTHER"
        }
    }

    /** Keeps the push token and permission in memory so that they outlive a wipe of the preferences. */
    fun cachePushInfo() {
        // Missing keys fall back to an empty token and false.
        cachedData["push_token"] = SharedPrefsHelper.read(SharedPrefsKey.PUSH_TOKEN, "")
        cachedData["push_permission"] = SharedPrefsHelper.read(SharedPrefsKey.PUSH_PERMISSION_GRANTED, false)
    }

    fun getCachedData(): Map<String, Any> = cachedData

    /** Creates an instance of the named class through its no-argument constructor. */
    fun loadClass(className: String): Any = Class.forName(className).getDeclaredConstructor().newInstance()

    fun hasPermission(context: Context, permission: String): Boolean =
        context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    fun convertBundleToJsonString(bundle: Bundle?): String {
        val json = JSONObject()
        // A null bundle gives "{}". JSONObject.wrap converts nested collections and arrays, and a
        // value it cannot wrap becomes null, so put leaves that key out.
        bundle?.keySet()?.forEach { key -> json.put(key, JSONObject.wrap(bundle.get(key))) }
        return json.toString()
    }
}
