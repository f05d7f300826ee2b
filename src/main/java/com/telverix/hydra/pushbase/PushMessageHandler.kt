/*
 * Turns an incoming push bundle into a posted Android notification, and handles the later dismiss,
 * tap and action-button events for it. onMessageReceived parses and validates the payload, logs
 * delivery and rejection events, checks the inbox database for duplicates, picks a notification
 * id, downloads media bitmaps, builds the notification (optionally through a rich template) and
 * posts it under the tag "hydra_<scope>". The payload field, the bitmap cache, the tracking
 * manager and the builder are instance state written by onMessageReceived. The helpers
 * getRedirectIntent and handleShouldShowMultipleNotification read the payload field, so it must be
 * assigned before they run. The click and dismiss handlers log through the tracking manager only
 * after onMessageReceived has set it.
 */
package com.telverix.hydra.pushbase

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import com.telverix.hydra.android.sdk.HydraAPI
import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.pushbase.action.PushActionActivity
import com.telverix.hydra.pushbase.action.RedirectionHandler
import com.telverix.hydra.pushbase.analytics.PushBaseTrackingManager
import com.telverix.hydra.pushbase.listener.HydraPushNotificationListener
import com.telverix.hydra.pushbase.notification.NotificationBuilder
import com.telverix.hydra.pushbase.notification.NotificationPayloadParser
import com.telverix.hydra.pushbase.notification.model.CTA
import com.telverix.hydra.pushbase.notification.model.NotificationPayload
import com.telverix.hydra.pushbase.notification.model.STYLE
import com.telverix.hydra.pushbase.permissions.PermissionHandler
import com.telverix.hydra.pushbase.repository.LocalRepositoryImpl
import com.telverix.hydra.pushbase.richNotification.NotificationMetaData
import com.telverix.hydra.pushbase.richNotification.RichNotificationManager
import com.telverix.hydra.pushbase.utils.Util
import com.telverix.hydra.pushbase.utils.ValidationUtil
import com.telverix.hydra.pushbase.video.VideoTemplateActivity
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.datetime.Clock

/**
 * Listeners are called in list order. For received, shown and dismissed events every listener is
 * called; for clicks the first listener that returns true stops both the remaining listeners and
 * the default redirection.
 */
class PushMessageHandler(var listener: MutableList<HydraPushNotificationListener>){

    private val tag = "PushMessageHandler"
    /**
     * Per-instance coroutine lock that serialises id selection, bitmap downloads and reads of the
     * bitmap cache across concurrent onMessageReceived calls. withLock is not reentrant, so code
     * inside a locked block must not lock it again.
     */
    private val mutex = Mutex()

    // Synchronized object for DLR processing
    private val dlrLock = Any()

    /**
     * Downloaded bitmaps keyed by notification id; each download overwrites the entry for that id,
     * and no code here removes entries.
     */
    private val bitmapList = mutableMapOf<Int, ArrayList<Bitmap>>()
    /**
     * Reading this before the first successful parse in onMessageReceived throws
     * UninitializedPropertyAccessException; getRedirectIntent and
     * handleShouldShowMultipleNotification both read it.
     */
    lateinit var notificationPayload: NotificationPayload
    /**
     * Stays null until onMessageReceived runs, so the safe-call logging in the click and dismiss
     * handlers silently does nothing before that.
     */
    var trackingManager: PushBaseTrackingManager? = null

    lateinit var notificationBuilder: NotificationBuilder

    suspend fun onMessageReceived(context: Context, payload: Bundle, isFromPullRoute: Boolean = false) {

        trackingManager = HydraPushBaseManager.getTrackingManager(context)
        Logger.v("onMessageReceived(): Bundle reached MessageHandler $payload ${mutex.hashCode()}")
        // Step 1 : Parsing payload
        val notificationPayload: NotificationPayload
        try {
            // Any parse failure ends the call with only a log line; no tracking event is sent
            // because no payload object exists.
            notificationPayload = NotificationPayloadParser().parsePayload(payload, isFromPullRoute)
        } catch (e: Exception) {
            Logger.v("Parsing exception: ${e.message} with payload : $payload")
            return
        }
        Logger.v("onMessageReceived(): Parsed payload ${notificationPayload}")
        this.notificationPayload = notificationPayload
        // A missing key counts as true. When false, the call skips delivery logging, duplicate
        // checks, the database insert and listener callbacks, reuses the id stored under
        // HYDRA_NOTIFICATION_ID in the payload, and posts silently.
        var isReNotification = notificationPayload.payload.getBoolean("isReNotification", true)
        // Step 2 : Is this a valid payload
        if (!ValidationUtil.isValidPayload(context, notificationPayload)) {
            Logger.v("$tag onMessageReceived() : Not a valid payload.")
            return
        }

        // Log DLR (notification received) only when the isReNotification flag is set
        if (isReNotification) {
            // A plain JVM monitor is enough here because nothing inside suspends; it is separate
            // from the coroutine mutex.
            synchronized(dlrLock) {
                Logger.d("DLR: Logging notification received for scope: ${notificationPayload.scope}")
                trackingManager?.logNotificationRecieved(notificationPayload)
                Logger.d("DLR: Successfully processed notification received event for scope: ${notificationPayload.scope}")
            }
        }

        // step 3: Check if required metadata is provided by App
        if (!ValidationUtil.hasMetaDataForShowingPush()) {
            // The rejection event is logged only for ordinary pushes, where the flag is true.
            if (isReNotification) {
                trackingManager?.logNotificationRejected(notificationPayload,"APP_ICON_IS_NOT_PROVIDED")
            }
            Logger.v("$tag onMessageReceived() : required meta to display push is missing")
            return
        }

        // step 4: Check if the notification is already shown for same campaign
        val dbHelper = HydraPushBaseManager.getDBManager(context)
        // A null database manager is treated as "not yet shown", so the duplicate check passes.
        val isMessageExisting = dbHelper?.doesMessageExistInDatabase(
            notificationPayload.scope,
            notificationPayload.cuid,
            notificationPayload.accountId
        ) ?: false

        // Duplicates are detected by scope, cuid and accountId. A duplicate is logged as ignored
        // and returns before the insert, so only the first copy reaches the inbox and the
        // listeners.
        if (isReNotification) {
            if (isMessageExisting) {
                trackingManager?.logNotificationIgnored(notificationPayload)
                Logger.v("$tag $notificationPayload \n notification is already shown for cuid: ${notificationPayload.cuid}, accountId: ${notificationPayload.accountId}")
                return
            }
            // Insert to DB
            HydraPushBaseManager.getDBManager(context)
                ?.insertInboxMessage(notificationPayload.mapToInboxEntity())
            // Listeners hear about receipt before the permission check below, so
            // onNotificationReceived can fire for a push that is then rejected and never shown.
            listener.forEach { it.onNotificationReceived(context, notificationPayload) }
        }


        // if permission is not granted, or notification has been disabled by the user, do not continue
        if (!PermissionHandler.isNotificationEnabled(context)) {
            // Unlike the metadata rejection, this rejection is logged for both ordinary and silent
            // repeat pushes.
            trackingManager?.logNotificationRejected(notificationPayload,"PERMISSION_NOT_GRANTED")
            Logger.v("onMessageReceived(): User has not granted permission to show the notification with payload $payload")
            return
        }
        // Step: Check whether cross-platform notifications are enabled
        val isMultiPlatformEnabled = HydraAPI.defaultConfig?.notificationConfig?.isCrossPlatformEnabled ?: false

        // Step: Building a template according to server
        // will get notificationID here
        var notificationId: Int
        // Network downloads happen inside this lock, so a second message waits until the first has
        // fetched all of its images.
        mutex.withLock {
            this.notificationPayload = notificationPayload
            val shouldShowNotification: Boolean =
                if (isReNotification) handleShouldShowMultipleNotification(context)
                else true
            // Must run after handleShouldShowMultipleNotification, which compares the new scope
            // against the previously stored one.
            if(isReNotification){
                LocalRepositoryImpl.storeLastShownScope(notificationPayload.scope)
            }
            // Example: stored id 41. If shouldShowNotification is true, 42 is stored and used. If
            // it is false, 41 is reused, so the post below replaces the notification already shown
            // with the same tag and id.
            notificationId =
                if (isReNotification) getNotificationId(shouldShowNotification)
                else notificationPayload.payload.getInt("HYDRA_NOTIFICATION_ID")

            Logger.v("buildTemplate() : Message handler 1. notification id $notificationId")

            val mediaItemList = notificationPayload.notificationExpandedDetails?.media
            // Compares media count with the cached bitmap count for this id. With 3 media items
            // and 2 cached bitmaps (one earlier download failed) this is true. With no media and
            // no cache entry, null equals null and it is false. Ordinary pushes download
            // regardless.
            val shouldDownload = mediaItemList?.size != bitmapList[notificationId]?.size
            if (shouldDownload || isReNotification) {
                Logger.v("buildTemplate() : Message handler 2. isReNotification$isReNotification")
                // When the payload has no media list, nothing is cached and any earlier entry for
                // this id stays.
                mediaItemList?.let {
                    val downloadedBitmap: ArrayList<Bitmap> = run ArrayList@{

                        // This local list shadows the field, which is why the result is stored
                        // through this.bitmapList.
                        val bitmapList = arrayListOf<Bitmap>()

                        for (media in it) {
                            val url = media.url
                            // Fetch and process each bitmap
                            var bitmap: Bitmap? = Util.downloadImageBitmap(url)
                            if (bitmap != null) {
                                // Since bitmap is not null, perform necessary operations
                                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) { // SDK 30
                                    // Scaling can also yield null, which the next check skips.
                                    bitmap = bitmap?.let { Util.scaleLandscapeBitmap(context, it) }
                                }

                                // Only add to the list if bitmap is not null
                                if (bitmap != null) {
                                    bitmapList.add(bitmap)
                                }
                            }
                        }
                        // Return the fully populated list
                        return@ArrayList bitmapList
                    }
                    this.bitmapList[notificationId] = downloadedBitmap
                    Logger.v("buildTemplate() : Message handler 3. bitmap${this.bitmapList}")
                }
            }
            Logger.v("$tag getNotificationId()  generated $notificationId notificationId $mutex")
        }
        // Step: Intent to open on clicking the template
        val intent = mutex.withLock {
            this.notificationPayload = notificationPayload
            // The intent embeds this payload, so the field is set again under the lock immediately
            // before getRedirectIntent reads it.
            getRedirectIntent(context, notificationId)
        }
        val notificationBuilder = NotificationBuilder(
            context,
            notificationPayload,
            notificationId,
            intent,
            isMultiPlatformEnabled
        )
        this.notificationBuilder = notificationBuilder
        val builder = notificationBuilder.buildNotification()
        if (!isReNotification) {
            builder.setSilent(true)
        } else {
            builder.setSilent(false)
        }
        // Stamps the current time, so a silent repeat post also shows a fresh time in the drawer.
        builder.setWhen(Clock.System.now().toEpochMilliseconds())
        if (RichNotificationManager.hasModule() &&
            RichNotificationManager.isTemplateSupported(context, notificationPayload)
        ) {
            // Reuse the bitmap that was already downloaded in the NotificationBuilder
            val allBitmap = mutex.withLock {
                bitmapList[notificationId].also {
                    Logger.d("buildTemplate() : Message handler 4. bitmap${it}")
                }
            }

            try {
                val sharedBitmap = notificationBuilder.downloadedBitmap
                
                Logger.d("buildTemplate() : Reusing downloaded bitmap for rich template: ${
                    if (sharedBitmap != null) "Available" else "Not available"
                }")

                // A single bitmap already held by the builder wins. Otherwise a snapshot copy of
                // the cached list is taken under the lock, or an empty list if none is cached.
                val bitmapsToUse = when {
                    sharedBitmap != null -> {
                        Logger.d("buildTemplate() : Using NotificationBuilder bitmap for notification $notificationId")
                        listOf(sharedBitmap)
                    }
                    else -> {
                        Logger.d("buildTemplate() : NotificationBuilder bitmap not available for notification $notificationId, checking bitmapList")
                        val bitmapListData = mutex.withLock { 
                            bitmapList[notificationId]?.toList() ?: emptyList()
                        }
                        bitmapListData
                    }
                }

                Logger.d("buildTemplate() : Final bitmaps count for template: ${bitmapsToUse.size}")

                val metaData = NotificationMetaData(
                    payload = notificationPayload,
                    notificationBuilder = builder,
                    clickIntent = intent,
                    notificationId = notificationId,
                    bitmapList = bitmapsToUse
                )

                // If the template throws, the catch only logs, and the plain builder below is
                // still posted.
                val result = RichNotificationManager.buildTemplate(context, metaData)
                Logger.d("buildTemplate() : Rich notification template build result: $result")
            } catch (e: Exception) {
                Logger.e("buildTemplate() : Rich notification template failed with exception: ${e}")
                Logger.e("buildTemplate() : Falling back to standard notification")
            }
        }

        // Ensure rich notifications show heads-up by setting high priority
        if (RichNotificationManager.hasModule() &&
            RichNotificationManager.isTemplateSupported(context, notificationPayload)
        ) {
            Logger.d("buildTemplate() : Setting high priority for rich notification to ensure immediate display")
            builder.setPriority(NotificationCompat.PRIORITY_HIGH)
        }

        val template = builder.build()

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        Logger.d("buildTemplate() : Displaying notification with ID: $notificationId")
        // Notifications are identified by this tag together with the id.
        // handleShouldShowMultipleNotification and dismissNotificationAfterClick rebuild the same
        // "hydra_<scope>" format to cancel them.
        val notificationTag = "hydra_${notificationPayload.scope}"
        Logger.d("buildTemplate() : Channel ID: ${notificationPayload.channelId}")
        
        Logger.d("buildTemplate() : Notifications enabled: ${
            PermissionHandler.isNotificationEnabled(context)
        }")
        
        // Log the state of the notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is used as given here, while the block below substitutes "default"
            // for a null or blank id.
            val channel = notificationManager.getNotificationChannel(notificationPayload.channelId)
            Logger.d("buildTemplate() : Channel exists: ${channel != null}, importance: ${channel?.importance}")
        }
        
        // Display the notification
        notificationManager.notify(notificationTag, notificationId, template)
        Logger.d("buildTemplate() : Notification displayed successfully with tag: $notificationTag")
        
        // For rich notifications, ensure it shows as heads-up notification
        if (RichNotificationManager.hasModule() &&
            RichNotificationManager.isTemplateSupported(context, notificationPayload)) {
            
            try {
                // Try to apply rich notification-specific display enhancements
                Logger.d("buildTemplate() : Applying rich notification display enhancement")
                
                // Re-display with additional enhancements for rich notifications
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val enhancedChannelId = notificationPayload.channelId.takeIf { !it.isNullOrBlank() } ?: "default"
                    val channel = notificationManager.getNotificationChannel(enhancedChannelId)
                    // The channel is recreated only when it exists and is below IMPORTANCE_HIGH.
                    // Its old name is kept, or "Rich Notifications" when the name is null.
                    if (channel != null && channel.importance < NotificationManager.IMPORTANCE_HIGH) {
                        Logger.d("buildTemplate() : Boosting notification channel importance for rich notification")
                        // Recreate channel with higher importance for rich notifications
                        val enhancedChannel = NotificationChannel(
                            enhancedChannelId,
                            channel.name ?: "Rich Notifications",
                            NotificationManager.IMPORTANCE_HIGH
                        ).apply {
                            description = channel.description
                            enableLights(true)
                            enableVibration(true)
                            setShowBadge(true)
                        }
                        notificationManager.createNotificationChannel(enhancedChannel)
                    }
                }
                
                // Redisplay the notification with enhanced settings using existing builder
                val enhancedTemplate = builder
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setOnlyAlertOnce(true)
                    .build()
                notificationManager.notify(notificationTag, notificationId, enhancedTemplate)
                Logger.d("buildTemplate() : Rich notification display enhancement applied successfully")
            } catch (e: Exception) {
                Logger.e("buildTemplate() : Rich notification enhancement failed: ${e.message}")
            }
        }
        // Shown events and listener callbacks are skipped for silent repeat posts, matching the
        // skipped received event.
        if (isReNotification) {
            trackingManager?.logNotificationShown(notificationPayload)
            listener.forEach { it.onNotificationShown(context, notificationPayload) }
        }
    }

    /**
     * Returns the stored id unchanged when update is false. Otherwise it increments, wraps and
     * stores the id. Example: stored Integer.MAX_VALUE - 1 becomes MAX_VALUE, which wraps to 0, so
     * the increment path never returns MAX_VALUE.
     */
    fun getNotificationId(update: Boolean): Int {
        var notificationId = LocalRepositoryImpl.notificationId
        if (update) {
            notificationId++
            if (notificationId == Integer.MAX_VALUE) notificationId = 0
            LocalRepositoryImpl.storeNotificationId(notificationId)
        }

        return notificationId
    }

    /**
     * Returns true, which means a new id, whenever multiple notifications are enabled. When they
     * are disabled and the scope differs from the last shown one, it cancels the previous
     * notification and also returns true. It returns false, so the id is reused and the
     * notification replaced, only when multiples are disabled and the scope repeats. Must run
     * before storeLastShownScope overwrites the last scope.
     */
    private fun handleShouldShowMultipleNotification(context: Context): Boolean {
        val showMultipleNotification =
            HydraAPI.defaultConfig?.notificationConfig?.isMultipleNotificationInDrawerEnabled
                ?: false

        if (!showMultipleNotification) {
            val lastShownScope = LocalRepositoryImpl.lastShownScope
            if (lastShownScope != notificationPayload.scope) {
                Logger.v("$tag onMessageReceived() : showMultipleNotification is disabled, cancelling notification update.")
                val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                
                // Cancel by tag when the last scope is known, otherwise by id only
                if (lastShownScope.isNotEmpty()) {
                    // Cancel using tag-based approach
                    val tag = "hydra_$lastShownScope"
                    // Cancels using the previous scope's tag and the stored id, which is still the
                    // previous id because getNotificationId has not run yet.
                    notificationManager.cancel(tag, LocalRepositoryImpl.notificationId)
                    Logger.v("Cancelled previous notification with tag $tag and id ${LocalRepositoryImpl.notificationId}")
                } else {
                    // Fallback to ID-based approach
                    notificationManager.cancel(LocalRepositoryImpl.notificationId)
                    Logger.v("Cancelled previous notification with id ${LocalRepositoryImpl.notificationId} (no tag - fallback)")
                }
                
                return true
            }
        }

        return showMultipleNotification
    }

    /**
     * VIDEO style opens VideoTemplateActivity and every other style, including a null style, opens
     * PushActionActivity. The extras written here are read back by dismissNotificationAfterClick.
     */
    internal fun getRedirectIntent(context: Context, notificationId: Int): Intent {
        val activityClass: Class<*> =
            when(notificationPayload.notificationExpandedDetails?.style){
                STYLE.VIDEO -> VideoTemplateActivity::class.java
                else -> PushActionActivity::class.java
            }

        return Intent(context, activityClass).apply {
            // A per-call timestamp action makes each intent differ under Intent.filterEquals, so
            // pending intents built from it are not merged with earlier notifications' intents.
            action = "${Clock.System.now().toEpochMilliseconds()}"
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra("HYDRA_NOTIFICATION_PAYLOAD", notificationPayload)
            putExtra("HYDRA_NOTIFICATION_ID", notificationId)
        }
    }

    /**
     * Logs the dismissal when a tracking manager is set, then notifies every listener, then the
     * rich template manager.
     */
    internal fun onNotificationDismissed(context: Context, notificationPayload: NotificationPayload){
        trackingManager?.logNotificationDismissed(notificationPayload)
        listener.forEach {
            it.onNotificationDismissed(context, notificationPayload)
        }

        // notify rich template
        RichNotificationManager
            .notificationIsDismissed(context, notificationPayload)
    }

    /**
     * Expects the extras written by getRedirectIntent. Any exception is logged and swallowed, so a
     * failed cancel never reaches the caller.
     */
    internal fun dismissNotificationAfterClick(context: Context, extras: Bundle) {
        try {
            // -1 marks a missing extra.
            val notificationId = extras.getInt("HYDRA_NOTIFICATION_ID", -1)
            Logger.v("dismissNotificationAfterClick() : Attempting to dismiss notification with id $notificationId")
            
            if (notificationId >= 0) { // Only non-negative ids are valid
                val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                
                // Try to get the payload to extract the scope for tag-based dismissal
                val payload = extras.getParcelable<NotificationPayload>("HYDRA_NOTIFICATION_PAYLOAD")
                
                if (payload != null) {
                    // Use tag-based cancellation
                    val tag = "hydra_${payload.scope}"
                    // Uses the same "hydra_<scope>" tag the notification was posted with; a cancel
                    // with a different tag would not remove it.
                    notificationManager.cancel(tag, notificationId)
                    Logger.v("Dismissing notification with tag $tag and id $notificationId")
                } else {
                    // Fallback to ID-based cancellation
                    notificationManager.cancel(notificationId)
                    Logger.v("Dismissing notification with id $notificationId (no tag - fallback)")
                }
            } else {
                Logger.e("dismissNotificationAfterClick() : Invalid notification ID: $notificationId")
            }
        } catch (e: Exception) {
            Logger.v("$tag dismissNotificationAfterClick() : $e")
        }
    }

    /**
     * Uses the body's CTA. The rich template is notified before the listeners, so it is told even
     * when a listener takes over the redirection.
     */
    internal fun onNotificationClick(activity: Activity, payload: NotificationPayload) {
        trackingManager?.logNotificationClick(payload)
        val cta = payload.notificationBody.cta

        // notify rich template
        RichNotificationManager
            .notificationIsDismissed(activity, payload)

        listener.forEach {
            if (it.onNotificationClick(activity.applicationContext, payload, cta)) {
                Logger.v("$tag onNotificationClick() : Application handled redirection, will not process further.")
                return
            }
        }

        val redirectionHandler = RedirectionHandler()
        redirectionHandler.onHandleRedirection(activity, payload, cta)
    }

    /**
     * Same flow as onNotificationClick, but for the tapped action's CTA, which is also passed to
     * the click log.
     */
    internal fun onActionClick(activity: Activity, payload: NotificationPayload, cta: CTA) {
        trackingManager?.logNotificationClick(payload, cta)
        // notify rich template
        RichNotificationManager
            .notificationIsDismissed(activity, payload)

        listener.forEach {
            if (it.onNotificationClick(activity.applicationContext, payload, cta)) {
                Logger.v("$tag onActionClick() : Application handled redirection, will not process further.")
                return
            }
        }

        val redirectionHandler = RedirectionHandler()
        redirectionHandler.onHandleRedirection(activity, payload, cta)
    }

    /**
     * Only logs; the cached bitmaps, payload and tracking manager are left as they are.
     */
    internal fun onLogOut(context: Context){
        Logger.v("PushMessageHandler onLogOut called")
    }

}
