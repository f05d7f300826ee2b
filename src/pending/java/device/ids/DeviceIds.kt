/*
 * Holds a set of device identifiers with their provider and creation time; fromDeviceId copies
 * them out of a DeviceId.
 */
package device.ids

import com.garsatia.core.model.DeviceId
import app.util.FlowOps

data class DeviceIds(
    val id: Int? = 0,
    val deviceId: String? = "",
    val imei: String? = null,
    val imsi: String? = null,
    val bluetoothMAC: String? = null,
    val wiFiMAC: String? = null,
    val androidId: String? = null,
    val mediaDrmId: String? = null,
    val deviceIdProvider: String? = "",
    val createdAt: Long? = null
) {
    companion object {
        /**
         * id is always 0; a null imei, imsi, bluetoothMAC or deviceIdProvider becomes an empty
         * string, while deviceId, wiFiMAC, androidId and mediaDrmId keep null, and createdAt
         * passes through FlowOps.orZero.
         */
        fun fromDeviceId(deviceId: DeviceId): DeviceIds = DeviceIds(
            id = 0,
            deviceId = deviceId.LPT3(),
            imei = deviceId.COM5() ?: "",
            imsi = deviceId.COM6() ?: "",
            bluetoothMAC = deviceId.COM7() ?: "",
            wiFiMAC = deviceId.cOM4(),
            androidId = deviceId.Lpt5(),
            mediaDrmId = deviceId.prN(),
            deviceIdProvider = deviceId.cON() ?: "",
            createdAt = FlowOps.orZero(deviceId.Com8())
        )
    }
}
