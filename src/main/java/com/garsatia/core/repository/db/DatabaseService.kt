/*
 * Keeps a one-table SQLite store of device identifiers through SQLiteOpenHelper, the deprecated
 * path beside Room. getDeviceId reads the row with the highest id. If there is no row, or its
 * first column is null or empty, it computes a DeviceId, inserts it and returns it. setDeviceId
 * only inserts, so rows pile up and only the newest is read back. Each public call opens and
 * closes its own database handle.
 */
package com.garsatia.core.repository.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.garsatia.core.model.DeviceId

@Deprecated(message = "Using Room Database")
class DatabaseService(private val context: Context) : DatabaseServiceFacade(context, DATABASE_NAME, null, DATABASE_VERSION) {

    companion object {

        private const val DATABASE_VERSION = 1
        private const val DATABASE_NAME = "com.garsatia.sdk.device"
        private const val deviceTableName = "device"
        private const val deviceIdRow = "one"
        private const val imeiRow = "two"
        private const val imsiRow = "three"
        private const val bluetoothMacRow = "four"
        private const val wifiMacRow = "five"
        private const val androidIdRow = "six"
    }

    override fun onCreate(db: SQLiteDatabase) {
        // SELECT * returns columns in this order, with id first, which queryDeviceId relies on
        // when it reads column 0 by position.
        val createDeviceTableString = "CREATE TABLE IF NOT EXISTS $deviceTableName (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, $deviceIdRow TEXT, $imeiRow TEXT, $imsiRow TEXT, " +
                "$bluetoothMacRow TEXT, $wifiMacRow TEXT, $androidIdRow TEXT);"

        db.execSQL(createDeviceTableString)
    }

    override fun getDeviceId(): DeviceId {
        // A writable handle is taken even for this read because a missing row leads to an insert
        // on the same handle.
        val db = writableDatabase

        val deviceId = queryDeviceId(db)

        db.close()
        return deviceId
    }

    override fun setDeviceId(deviceId: DeviceId) {
        val db = writableDatabase
        // insertOrThrow raises SQLException on failure rather than returning -1, so the error
        // reaches the caller.
        db.insertOrThrow(deviceTableName, null, getDeviceIdContentValues(deviceId))

        db.close()
    }

    /**
     * Runs on the caller's open handle and leaves closing it to getDeviceId.
     */
    private fun calculateDeviceIdAndStore(db: SQLiteDatabase): DeviceId {
        val deviceId = DeviceId.calculateDeviceId(null, null, context)
        db.insertOrThrow(deviceTableName, null, getDeviceIdContentValues(deviceId))
        return deviceId
    }

    private fun getDeviceIdContentValues(deviceId: DeviceId): ContentValues {
        val contentValues = ContentValues()
        contentValues.put(deviceIdRow, deviceId.id)
        contentValues.put(imeiRow, deviceId.imei)
        contentValues.put(imsiRow, deviceId.imsi)
        contentValues.put(bluetoothMacRow, deviceId.bluetoothMAC)
        contentValues.put(wifiMacRow, deviceId.wiFiMAC)
        contentValues.put(androidIdRow, deviceId.androidId)
        return contentValues
    }

    @Suppress("NestedBlockDepth")
    private fun queryDeviceId(db: SQLiteDatabase): DeviceId {
        val orderableColumn = "id"
        val sortOrder = "DESC"
        val limitString = 1
        // Example: with rows of ids 1, 2 and 3, only row 3 comes back, since AUTOINCREMENT ids
        // only grow.
        val query = "SELECT * FROM $deviceTableName ORDER BY $orderableColumn $sortOrder LIMIT $limitString"
        var cursor: Cursor? = db.rawQuery(query, null)

        // The elvis branch runs only when rawQuery gave a null cursor, because apply returns its
        // non-null receiver.
        cursor?.apply {
            if (cursor?.moveToFirst() == true) {
                val cursorId: String? = getString(0)
                if (!cursorId.isNullOrEmpty()) {
                    val deviceId = DeviceId(cursor!!)
                    // Closed here because this early return skips the close at the end.
                    cursor?.close()
                    return deviceId
                }
            }
        } ?: apply {
            val deviceId = calculateDeviceIdAndStore(db)
            cursor?.close()
            return deviceId
        }

        // Reached when the table is empty or the newest row's column 0 is null or empty.
        val deviceId = calculateDeviceIdAndStore(db)

        cursor?.close()
        return deviceId
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // implement upgrade logic based on
        // oldVersion / newVersion
    }
}
