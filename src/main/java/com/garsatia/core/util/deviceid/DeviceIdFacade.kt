/*
 * Gives a device id that persists in the Room database. initialise either loads the stored row or
 * creates, inserts and caches a new id. The id getter returns the cached value, otherwise the
 * stored row's id, otherwise an empty string when no row exists.
 */
package com.garsatia.core.util.deviceid

import android.app.Application
import com.garsatia.core.model.DeviceId
import com.garsatia.core.repository.db.AppDatabase
import com.garsatia.core.repository.db.entities.DeviceIds
import com.garsatia.core.util.rng.RandomNumbersGeneratorContract
import javax.inject.Inject
import kotlinx.serialization.ExperimentalSerializationApi

/**
 * Keeps the device id in the Room database, so it stays the same across SDK instances and starts.
 */
@ExperimentalSerializationApi
class DeviceIdFacade @Inject constructor(private val db: AppDatabase) : DeviceIdFacadeContract {

    /**
     * Set only by initialise; until then, every read of id queries the database.
     */
    private var deviceId: String? = null

    override val id: String
        get() = deviceId ?: db.deviceIdsDao().fetchOne()?.deviceId.orEmpty()

    @Synchronized
    override fun initialise(application: Application, randomNumbersGenerator: RandomNumbersGeneratorContract) {
        val dao = db.deviceIdsDao()
        val stored: DeviceIds? = dao.fetchOne()
        if (!stored?.deviceId.isNullOrBlank()) {
            deviceId = stored?.deviceId
            return
        }
        val created = DeviceId.calculateDeviceId(null, null, application, randomNumbersGenerator)
        dao.insertDevice(
            DeviceIds(
                deviceId = created.id,
                imei = created.imei,
                imsi = created.imsi,
                bluetoothMAC = created.bluetoothMAC,
                wiFiMAC = created.wiFiMAC,
                androidId = created.androidId
            )
        )
        deviceId = created.id
    }
}
