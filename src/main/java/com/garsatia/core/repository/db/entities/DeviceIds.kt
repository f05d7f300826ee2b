package com.garsatia.core.repository.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A row of device_ids; the column names are those of the legacy device table it was renamed from.
 */
@Entity(tableName = "device_ids")
data class DeviceIds(
    @PrimaryKey(autoGenerate = true) val id: Int? = null,
    @ColumnInfo(name = "one") val deviceId: String?,
    @ColumnInfo(name = "two") val imei: String? = null,
    @ColumnInfo(name = "three") val imsi: String? = null,
    @ColumnInfo(name = "four") val bluetoothMAC: String? = null,
    @ColumnInfo(name = "five") val wiFiMAC: String? = null,
    @ColumnInfo(name = "six") val androidId: String? = null
)
