package com.garsatia.core.model

import android.content.Context
import android.database.Cursor
import android.provider.Settings
import com.garsatia.core.util.ByteUtils
import com.garsatia.core.util.rng.RandomNumbersGenerator
import com.garsatia.core.util.rng.RandomNumbersGeneratorContract

/**
 * The device id and the hardware ids it was made beside, in the column order of the device table.
 */
data class DeviceId(
    val id: String?,
    val imei: String? = null,
    val imsi: String? = null,
    val bluetoothMAC: String? = null,
    val wiFiMAC: String? = null,
    val androidId: String? = null
) {
    /**
     * Reads a row of the device table: id column first, then the six id columns.
     */
    constructor(cursor: Cursor) : this(
        cursor.getString(1), cursor.getString(2), cursor.getString(3),
        cursor.getString(4), cursor.getString(5), cursor.getString(6)
    )

    companion object {
        /**
         * A new id: "rvnand-0-" and the SHA-256 of 16 random bytes, kept beside the Android id.
         */
        fun calculateDeviceId(
            imei: String?,
            imsi: String?,
            context: Context,
            randomNumbersGenerator: RandomNumbersGeneratorContract = RandomNumbersGenerator()
        ): DeviceId {
            val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            val seed = ByteUtils.bytesToHexString(randomNumbersGenerator.getSomeBytes(16))
            return DeviceId(ByteUtils.prep("0", seed), imei, imsi, null, null, androidId)
        }
    }
}
