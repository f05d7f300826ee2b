package com.telverix.hydra.pushbase.utils

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.pushbase.listener.TokenAvailableListener
import com.telverix.hydra.pushbase.model.PushService
import com.telverix.hydra.pushbase.model.Token
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import java.net.SocketException
import java.net.URL
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONException
import org.json.JSONObject

object Util {

    internal fun notifyTokenAvailable(
        token : String,
        pushService : PushService,
        listeners: Set<TokenAvailableListener>,
    ) {
        // This returns at once. The listeners are called later on the main thread, in the set's
        // iteration order.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                for (listener in listeners) {
                    // Each listener has its own try, so one listener that throws does not stop the
                    // rest.
                    try {
                        listener.onTokenAvailable(Token(token, pushService))
                    } catch (e: Exception) {
                        Logger.v("Error : ${e.message} notifyTokenAvailable()")
                    }
                }
            } catch (e: Exception) {
                Logger.v("Error : ${e.message} notifyTokenAvailable()")
            }
        }
    }

    fun convertMapToBundle(map: Map<String, String>): Bundle {
        val bundle = Bundle()
        for ((key, value) in map) {
            bundle.putString(key, value)
        }
        return bundle
    }

    /**
     * Downloads an image bitmap from a URL with retry logic
     * @param imageUrl The URL to download from
     * @param retry Current retry attempt (for recursive calls)
     * @param maxRetries Maximum number of retry attempts (default: 1)
     * @return Bitmap if successful, null if failed
     *
     * - Connect and read timeouts are 3s each, the whole download is limited to 4s
     * - retryOnConnectionFailure is disabled; retries are handled here
     * - The response is closed via use block
     */
    suspend fun downloadImageBitmap(imageUrl: String?, retry: Int = 0, maxRetries: Int = 1): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            // A null or blank URL skips every attempt and returns null with no retry.
            if (!imageUrl.isNullOrBlank()) {
                Logger.d("downloadImageBitmap() : Starting download for URL: $imageUrl")
                Logger.d("downloadImageBitmap() : URL domain: ${URL(imageUrl).host}")
                Logger.d("downloadImageBitmap() : Attempt ${retry + 1} of ${maxRetries + 1}")

                withContext(Dispatchers.IO) {
                    // The 4s cap covers connect, read and decode together, so one attempt ends
                    // before the two 3s OkHttp timeouts could add up. When it expires it throws
                    // TimeoutCancellationException, which has its own catch below.
                    withTimeout(4000L) {
                        val client =
                            OkHttpClient
                                .Builder()
                                .retryOnConnectionFailure(false)
                                .connectTimeout(3, TimeUnit.SECONDS)
                                .readTimeout(3, TimeUnit.SECONDS)
                                .build()

                        val request = Request.Builder().url(imageUrl).build()
                        FirebasePerfOkHttpClient.execute(client.newCall(request)).use { response ->
                            Logger.d("downloadImageBitmap() : HTTP response code: ${response.code}")
                            if (response.isSuccessful) {
                                response.body?.bytes()?.let { bytes ->
                                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                                }
                            } else {
                                Logger.w("downloadImageBitmap() : HTTP error ${response.code} for URL: $imageUrl")
                            }
                        }
                    }
                }

                // A non-2xx response, an empty body or bytes that BitmapFactory cannot decode all
                // leave bitmap null, so each counts as a failed attempt.
                if (bitmap != null) {
                    Logger.d("downloadImageBitmap() : Download successful for domain: ${URL(imageUrl).host}")
                } else if (retry < maxRetries) {
                    Logger.w("downloadImageBitmap() : Download failed, retrying once...")
                    // Minimal delay before retry
                    delay(500)
                    // Each recursive call is one more attempt, so the total is maxRetries + 1.
                    // With the default of 1 that is two attempts, and the worst case is about 4s +
                    // 0.5s + 4s = 8.5s.
                    return downloadImageBitmap(imageUrl, retry + 1, maxRetries)
                } else {
                    Logger.e("downloadImageBitmap() : Failed after ${maxRetries + 1} total attempts for URL: $imageUrl")
                }
            }
        } catch (e: TimeoutCancellationException) {
            Logger.e("downloadImageBitmap() : Timed out while downloading $imageUrl (attempt ${retry + 1})")
            if (retry < maxRetries) {
                delay(500)
                return downloadImageBitmap(imageUrl, retry + 1, maxRetries)
            }
        } catch (e: SocketException) {
            Logger.e("downloadImageBitmap() : SocketException ${e.message} (attempt ${retry + 1})")
            if (retry < maxRetries) {
                delay(500)
                return downloadImageBitmap(imageUrl, retry + 1, maxRetries)
            }
        } catch (e: Exception) {
            // A malformed URL throws from URL(...) and lands here, so it is retried like a network
            // error.
            Logger.e("downloadImageBitmap() : Exception $e (attempt ${retry + 1})")
            if (retry < maxRetries) {
                delay(500)
                return downloadImageBitmap(imageUrl, retry + 1, maxRetries)
            }
        }
        Logger.d("downloadImageBitmap() : Final result - bitmap: ${if (bitmap != null) "SUCCESS" else "NULL"} for URL: $imageUrl")
        return bitmap
    }

    fun scaleLandscapeBitmap(
        context: Context,
        imageBitmap: Bitmap?,
    ): Bitmap? {
        if (imageBitmap == null) return null
        // Portrait and square bitmaps are returned unchanged.
        if (imageBitmap.width > imageBitmap.height) {
            val displayMetrics = context.resources.displayMetrics
            val screenWidth = displayMetrics.widthPixels
            val originalWidth = imageBitmap.width
            val originalHeight = imageBitmap.height
            // This keeps the aspect ratio at screen width, and integer division truncates. For
            // example, a 1200x600 bitmap on a 1080px-wide screen becomes 1080x540. Images narrower
            // than the screen are scaled up the same way.
            val newHeight = originalHeight * screenWidth / originalWidth
            try {
                return Bitmap.createScaledBitmap(imageBitmap, screenWidth, newHeight, true)
            } catch (e: Exception) {
                Logger.d("scaleLandscapeBitmap() failed: $e")
                // On failure the unscaled bitmap is returned rather than null.
                return imageBitmap
            }
        }
        return imageBitmap
    }

    /**
     * Creates a PendingIntent that opens the given activity intent.
     * FLAG_IMMUTABLE is always added to the given flags.
     *
     * @param context The application context
     * @param requestCode Unique request code for the PendingIntent
     * @param intent The intent for the target activity
     * @param flags Additional flags for the PendingIntent (default: PendingIntent.FLAG_UPDATE_CURRENT)
     * @return PendingIntent that opens the target activity
     */
    fun getPendingIntentActivity(
        context: Context,
        requestCode: Int,
        intent: Intent,
        flags: Int = PendingIntent.FLAG_UPDATE_CURRENT,
    ): PendingIntent {
        val intentWithFlag = flags or PendingIntent.FLAG_IMMUTABLE
        return PendingIntent.getActivity(context, requestCode, intent, intentWithFlag)
    }

    fun getPendingIntentBroadcast(
        context: Context,
        requestCode: Int,
        intent: Intent,
        flags: Int = PendingIntent.FLAG_UPDATE_CURRENT,
    ): PendingIntent {
        // FLAG_IMMUTABLE is always added, so fill-in intents passed to send() cannot change this
        // intent.
        val intentWithFlag = flags or PendingIntent.FLAG_IMMUTABLE
        return PendingIntent.getBroadcast(context, requestCode, intent, intentWithFlag)
    }

    /**
     * Creates a PendingIntent with the app's launcher activity and target intent both in the back stack.
     * If the app has no launcher activity, only the target intent is used.
     *
     * @param context The application context
     * @param requestCode Unique request code for the PendingIntent
     * @param activityIntent The intent for the target activity
     * @param flags Additional flags for the PendingIntent
     * @return PendingIntent that opens both the launcher activity and target activity
     */
    fun pendingIntentActivityWithLauncher(
        context: Context,
        requestCode: Int,
        activityIntent: Intent,
        flags: Int = PendingIntent.FLAG_UPDATE_CURRENT,
    ): PendingIntent {
        val intentWithFlag = flags or PendingIntent.FLAG_IMMUTABLE
        val packageName = context.packageName
        // This is null when the package has no launcher activity, and then only the target intent
        // is used.
        val launcherIntent = context.packageManager.getLaunchIntentForPackage(packageName)?.apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
        }
        val intents =
            if (launcherIntent != null) {
                // The caller's intent is changed in place, so the flag stays on it after this
                // call.
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) // Ensure it starts a new task
                // The launcher comes first so it sits below the target activity in the back stack.
                // Back from the target then lands in the app's launcher activity.
                arrayOf(launcherIntent, activityIntent)
            } else {
                arrayOf(activityIntent)
            }
        return PendingIntent.getActivities(context, requestCode, intents, intentWithFlag)
    }

    /**
     * Converts a JSON string to a Map<String, String>.
     *
     * @param jsonString JSON string representation of a key-value map.
     * @return Map<String, String> parsed from the JSON string.
     * @throws org.json.JSONException if the string is not valid JSON.
     */
    @Throws(JSONException::class)
    fun jsonStringToMap(jsonString: String): Map<String, String> {
        val jsonObject = JSONObject(jsonString)
        val map = mutableMapOf<String, String>()
        for (key in jsonObject.keys()) {
            val value = jsonObject.get(key)
            // Numbers, booleans, nested objects, arrays and JSON null are not Strings, so they
            // fail here with IllegalArgumentException rather than JSONException. A caller that
            // catches only JSONException will not catch them. An empty object yields an empty map.
            if (value is String) {
                map[key] = value
            } else {
                throw IllegalArgumentException("Unsupported type: Only String values are supported")
            }
        }
        return map
    }
}
