package com.garsatia.core.repository.services

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.RemoteException
import com.garsatia.core.DeviceIdResponse
import com.garsatia.core.DeviceIdUpdate
import com.garsatia.core.repository.db.AppDatabase
import device.ids.DeviceIds
import extensions.NullDefaults.orZero
import app.sdk.SdkInjector
import ipc.IDeviceIdCallback
import ipc.IDeviceIdService
import app.logging.AppLog

class DeviceIdService : Service() {
    lateinit var deviceIdsDb: AppDatabase

    private val deviceIdDao by lazy {
        deviceIdsDb.deviceIdsDao()
    }
    private val servicePackageName by lazy { baseContext.packageName }

    private fun injectDependencies() {
        SdkInjector.factory.create(this).inject(this)
    }

    override fun onBind(intent: Intent?): IBinder? {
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
                val deviceIds = deviceIdDao.getDeviceIds()
                val deviceIdResponse = DeviceIdResponse()
                deviceIdResponse.deviceId = deviceIds?.deviceId
                deviceIdResponse.deviceIdProvider = deviceIds?.deviceIdProvider
                deviceIdResponse.createdAt = deviceIds?.createdAt.orZero()

                AppLog.debug(TAG, "***Debug deviceId from: ${deviceIdResponse.deviceIdProvider} at ${deviceIdResponse.createdAt} with value ${deviceIdResponse.deviceId}")
                deviceIdCallback?.onDeviceId(
                    deviceIdResponse
                )

            } catch (e: Exception) {
                AppLog.debug(TAG, "***Debug DeviceIdService requestDeviceId error: ${e.message}")
                deviceIdCallback?.onError(401, e.message, servicePackageName)
            }
        }

        override fun updateDeviceId(deviceId: DeviceIdUpdate?) {
            try {

                val ids = deviceIdsDb.deviceIdsDao().getDeviceIds()
                if (deviceId.isValidUpdate()) {
                    val newDeviceId = DeviceIds(
                        deviceId = deviceId?.deviceId,
                        imei = ids?.imei,
                        imsi = ids?.imsi,
                        bluetoothMac = ids?.bluetoothMac,
                        wifiMac = ids?.wifiMac,
                        androidId = ids?.androidId,
                        mediaDrmId = ids?.mediaDrmId,
                        deviceIdProvider = deviceId?.deviceIdProvider,
                        createdAt = deviceId?.createdAt.orZero()
                    )
                    AppLog.debug(TAG, "***Debug DeviceIdService updateDeviceId: ${deviceId?.deviceId} from ${deviceId?.deviceIdProvider} at ${deviceId?.createdAt.orZero()}")
                    deviceIdsDb.deviceIdsDao().insertDeviceIds(newDeviceId)
                }
            } catch (e: Exception) {
                // Failed updates are ignored.
            }
        }

        private fun DeviceIdUpdate?.isValidUpdate() =
            !this?.deviceId.isNullOrBlank() &&
                    !this?.deviceIdProvider.isNullOrBlank() &&
                    this?.createdAt.orZero() != 0L
    }

    companion object {
        private val TAG = DeviceIdService::class.java.canonicalName ?: "DeviceIdService"
    }
}
