/*
 * Runs yes/no checks before a notification payload is shown: it checks the required content, a
 * configured small icon, and whether the payload's user and account match the local ones. None of
 * the checks throws, and a failed check returns false.
 */
package com.telverix.hydra.pushbase.utils

import android.content.Context
import com.telverix.hydra.android.sdk.HydraAPI
import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.android.sdk.utils.SharedPrefsHelper
import com.telverix.hydra.pushbase.HydraPushBaseManager
import com.telverix.hydra.pushbase.notification.model.NotificationPayload

object ValidationUtil {

    /**
     * Scope is checked first and the failure is only logged, so a payload missing both scope and
     * message is dropped without a rejection event. A blank message alone is reported to the
     * tracking manager, if one exists.
     */
    fun isValidPayload(context: Context, payload: NotificationPayload): Boolean {
        if (payload.scope.isNullOrBlank()) {
            Logger.v("isValidPayload() fails: scope is not available with payload:m${payload}")
            return false
        }

        if (payload.notificationBody.message.isNullOrBlank()) {
            HydraPushBaseManager.getTrackingManager(context)?.logNotificationRejected(
                payload = payload,
                result = Constants.NOTIFICATION_MESSAGE_NOT_AVAILABLE
            )
            return false
        }

        return true
    }

    fun hasMetaDataForShowingPush(): Boolean {
        // Only an explicit -1 fails. With no default or notification config, the comparison is
        // null == -1, which is false, so the method returns true.
        return !(HydraAPI.defaultConfig?.notificationConfig?.smallIcon == -1)
    }

    fun isPayloadValidForCurrentUser(payload: NotificationPayload): Boolean {
        try {
            val currentCUIDOfTheUser = SharedPrefsHelper.read("CUID", "")
            Logger.v("isPayloadValidForCurrentUser(): logged in user is $currentCUIDOfTheUser")
            val cuid: String = payload.cuid
            // A mismatch, for example payload "u1" against stored "u2", returns false before the
            // account is compared.
            if (cuid != currentCUIDOfTheUser)
                return false
            val payloadAccountIdForThisCUID: String = payload.accountId
            val currentAccountIdForThisCUID = HydraAPI.defaultConfig?.accountId.orEmpty()
            if (payloadAccountIdForThisCUID != currentAccountIdForThisCUID)
                return false
        } catch (e: Exception) {
            Logger.v("Error : ${e.message} isPayloadValidForCurrentUser() ")
            return false
        }
        return true
    }
}
