package com.nortavio.delegates

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.telverix.hydra.android.sdk.utils.Logger
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.nortavio.eventemitter.HydraEventEmitter
import com.nortavio.eventemitter.HydraEventType

/**
 * Has no UI of its own. It forwards a clicked non-Hydra notification payload to JS and finishes in
 * onCreate.
 */
internal class NonHydraNotificationActivity : AppCompatActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    Logger.d(TAG, "NonHydraNotificationActivity created")

    // Extract the remote message from the intent
    val remoteMessage = intent.getStringExtra(EXTRA_REMOTE_MESSAGE)
    Logger.d(TAG, "Remote Message: $remoteMessage")

    // Convert remoteMessage to a Map<String, Any> and emit the event
    val gson = Gson()
    // Gson returns null for a missing extra, so the event is then sent with a null body. JSON that
    // is not an object throws here.
    val remoteMessageMap = gson.fromJson(remoteMessage, object : TypeToken<Map<String, Any>>() {}.type) as Map<*, *>?
    HydraEventEmitter.sendEvent(HydraEventType.ON_NON_HYDRA_NOTIFICATION_CLICKED, remoteMessageMap)
    Logger.d(TAG, "Event emitted to React Native: ON_NON_HYDRA_NOTIFICATION_CLICKED")

    // Finish this activity right after emitting the event
    finish()
  }

  companion object {
    private const val TAG = "NonHydraNotificationActivity"
    /**
     * Its value must be the remote message serialized as a JSON object string.
     */
    const val EXTRA_REMOTE_MESSAGE = "remote_message"
  }
}
