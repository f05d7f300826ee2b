/*
 * Runs a bound Android service that returns a stored device identifier over an AIDL binder and
 * accepts replacements for it. The database is injected in onCreate and closed in onDestroy, so
 * binder calls rely on that lifecycle. Updates pass a validity check before a new row is inserted.
 */
package com.garsatia.core.repository.services

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.RemoteException
import com.garsatia.core.DeviceIdResponse
import com.garsatia.core.DeviceIdUpdate
import com.garsatia.core.repository.db.AppDatabase
import com.garsatia.core.repository.db.entities.DeviceIds
import app.util.FlowOps.orZero
import app.sdk.SdkInjector
import ipc.IDeviceIdCallback
import ipc.IDeviceIdService
import app.logging.AppLog

class DeviceIdService : Service() {
    /**
     * Set by the injector in onCreate; because it is lateinit, reading it before that throws.
     */
    lateinit var deviceIdsDb: AppDatabase

    private val deviceIdDao by lazy {
        deviceIdsDb.deviceIdsDao()
    }
    private val servicePackageName by lazy { baseContext.packageName }

    private fun injectDependencies() {
        SdkInjector.create(this).inject(this)
    }

    override fun onBind(intent: Intent?): IBinder? {
        // Only this action gets a binder; a null intent or any other action gets null, so the bind
        // is refused.
        return when (intent?.action) {
            "com.garsatia.core.SERVICE_DEVICE_ACTION" -> DeviceIdBinder()
            else -> null
        }
    }

    override fun onCreate() {
        super.onCreate()
        injectDependencies()
    }

    override fun onDestroy() {
        deviceIdsDb.close()
        super.onDestroy()
    }

    inner class DeviceIdBinder : IDeviceIdService.Stub() {
        @Throws(RemoteException::class)
        override fun requestDeviceId(deviceIdCallback: IDeviceIdCallback?) {
            try {
                AppLog.debug(TAG, "***Debug deviceIds db = $deviceIdsDb")
                // fetchOne may return null when nothing is stored, and the callback then gets a
                // response whose deviceId is null.
                val deviceIds = deviceIdDao.fetchOne()
                val deviceIdResponse = DeviceIdResponse()
                deviceIdResponse.deviceId = deviceIds?.deviceId

                AppLog.debug(TAG, "***Debug deviceId from: ${deviceIdResponse.deviceIdProvider} at ${deviceIdResponse.createdAt} with value ${deviceIdResponse.deviceId}")
                deviceIdCallback?.onDeviceId(
                    deviceIdResponse
                )

            } catch (e: Exception) {
                AppLog.debug(TAG, "***Debug DeviceIdService requestDeviceId error: ${e.message}")
                // Any failure, including a database error, is reported with code 401, the message
                // and this service's package name.
                deviceIdCallback?.onError(401, e.message, servicePackageName)
            }
        }

        override fun updateDeviceId(deviceId: DeviceIdUpdate?) {
            try {

                val ids = deviceIdsDb.deviceIdsDao().fetchOne()
                if (deviceId.isValidUpdate()) {
                    // Only deviceId comes from the update; the other identifiers are copied from
                    // the stored row, or are null if there is none.
                    val newDeviceId = DeviceIds(
                        deviceId = deviceId?.deviceId,
                        imei = ids?.imei,
                        imsi = ids?.imsi,
                        bluetoothMAC = ids?.bluetoothMAC,
                        wiFiMAC = ids?.wiFiMAC,
                        androidId = ids?.androidId,
                    )
                    AppLog.debug(TAG, "***Debug DeviceIdService updateDeviceId: ${deviceId?.deviceId} from ${deviceId?.deviceIdProvider} at ${deviceId?.createdAt.orZero()}")
                    deviceIdsDb.deviceIdsDao().insertDevice(newDeviceId)
                }
            } catch (e: Exception) {
                // Failed updates are ignored.
            }
        }

        /**
         * All three checks must hold: a blank provider fails, and so does a createdAt that orZero
         * turns into 0.
         */
        private fun DeviceIdUpdate?.isValidUpdate() =
            !this?.deviceId.isNullOrBlank() &&
                    !this?.deviceIdProvider.isNullOrBlank() &&
                    this?.createdAt.orZero() != 0L
    }

    companion object {
        private val TAG = DeviceIdService::class.java.canonicalName ?: "DeviceIdService"
    }
}
