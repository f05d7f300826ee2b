package com.telverix.hydra.pushbase.action

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.telverix.hydra.android.sdk.HydraAPI
import com.telverix.hydra.android.sdk.utils.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
* A native Android activity that acts as an intermediary between notification interactions
* and the main application. This activity is responsible for:
*  1. Receiving intents from notification clicks/actions
*  2. Extracting notification payload, action type, and metadata
*  3. Processing click events and performing dismissal operations
*  4. Routing actions to appropriate handlers (deep links, external URLs, etc.)
*  5. Finishing itself to return control to the main application
*/

class PushActionActivity : FragmentActivity() {
    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * The work runs in a coroutine, so onCreate returns straight away and this activity finishes
     * once the click is handled. The coroutine is cancelled when this activity is destroyed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            Logger.v("PushActionActivity is created")

            // Process asynchronously on a background dispatcher
            scope.launch {
                // while, the HydraAPI is null, we will make a delay of 300 ms and re-check again and again
                while (HydraAPI.getDefaultInstance(this@PushActionActivity) == null){
                    delay(300L)
                    Logger.v("PushActionActivity onCreate(): delayed for 300 ms")
                }
                // validate the intent
                val intent = intent ?: throw IllegalStateException("Intent cannot be null")
                val payload = intent.extras ?: throw IllegalStateException("Intent extras cannot be empty")

                // Log intent extras for debugging

                val notificationId = payload.getInt("HYDRA_NOTIFICATION_ID", -1)
                Logger.v("PushActionActivity: Processing click with notification ID: $notificationId")
                val extrasKeys = payload.keySet()
                Logger.v("PushActionActivity: Intent extras keys: ${extrasKeys.joinToString(", ")}")
                
                // post click processing so that we can dismiss notification.
                val clickHandler = ClickHandler()
                // Dismissal runs before onClick, so the notification is cleared even if the click
                // handling that follows fails.
                clickHandler.postClickProcessing(this@PushActionActivity, payload)

                // handle the click
                clickHandler.onClick(this@PushActionActivity, intent)
                
                // this activity need to be killed when we are done
                this@PushActionActivity.finish()
                Logger.v("PushActionActivity onCreate(): Completed execution")
            }
        } catch (e: Exception) {
            Logger.v("PushActionActivity onCreate(): $e")
            // The coroutine did not start, so this activity must not stay on screen.
            finish()
        }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

}
