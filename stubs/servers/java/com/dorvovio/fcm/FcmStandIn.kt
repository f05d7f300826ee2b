package com.dorvovio.fcm

import android.app.Service
import android.content.Context
import android.content.Intent
import com.google.firebase.messaging.FirebaseMessagingService
import java.util.UUID
import org.robolectric.Robolectric

/**
 * Stand-in for Firebase Cloud Messaging's cloud side (a Google service that can't be had here): it
 * delivers a data message or a new registration token to the app the way FCM does, as the intent
 * FCM sends to the service the manifest registers for com.google.firebase.MESSAGING_EVENT, handed
 * to the real FirebaseMessagingService (firebase-messaging), which calls onMessageReceived/onNewToken.
 */
object FcmStandIn {
    const val SENDER = "1000000000"

    fun deliverMessage(context: Context, data: Map<String, String>, messageId: String = UUID.randomUUID().toString()) {
        val intent = Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("google.message_id", messageId).putExtra("from", SENDER)
        data.forEach { (key, value) -> intent.putExtra(key, value) }
        deliver(context, intent)
    }

    fun deliverNewToken(context: Context, token: String) =
        deliver(context, Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token))

    private fun deliver(context: Context, intent: Intent) {
        val info = context.packageManager.queryIntentServices(
            Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.packageName), 0
        ).firstOrNull()?.serviceInfo ?: error("no service for com.google.firebase.MESSAGING_EVENT in the manifest")
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(info.name) as Class<out Service>
        val service = Robolectric.buildService(type, intent).create().get() as FirebaseMessagingService
        service.handleIntent(intent.setClassName(context, info.name))
    }
}
