/*
 * Maps DeviceIds records to rows of the device_ids table through Room's low-level connection API,
 * as a DeviceIdRepository. Each of the three adapters owns one SQL statement and binds a DeviceIds
 * into that statement's positional parameters. insert runs the insert adapter in a write
 * transaction, and getLatest reads the row with the highest id back into a new DeviceIds. The
 * pairing of properties to columns (deviceId to one, imei to two, imsi to three, bluetoothMac to
 * four, wifiMac to five, androidId to six, mediaDrmId to seven) is written out separately in
 * InsertAdapter, UpdateAdapter and getLatest, so any change to a column or property must be made
 * in all three.
 */
package app.deviceid

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.DBUtil
import androidx.room.util.SQLiteStatementUtil
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import device.ids.DeviceIds

class DeviceIdDatabaseDao(private val database: RoomDatabase) : DeviceIdRepository {

    /**
     * Built once per DAO instance and reused for every insert call.
     */
    private val _insertAdapter = InsertAdapter()

    /**
     * Parameter positions follow the column list in createQuery: 1 is id, 2 to 8 are one to seven,
     * 9 is deviceIdProvider and 10 is createdAt.
     */
    class InsertAdapter : EntityInsertAdapter<DeviceIds>() {

        override fun createQuery(): String {
            // With OR REPLACE, a row whose id or other unique key clashes with an existing row
            // replaces that row instead of failing.
            return "INSERT OR REPLACE INTO `device_ids` (`id`,`one`,`two`,`three`,`four`,`five`,`six`,`seven`,`deviceIdProvider`,`createdAt`) VALUES (?,?,?,?,?,?,?,?,?,?)"
        }

        override fun bind(statement: SQLiteStatement, value: DeviceIds) {
            // Each nullable property is bound as SQL NULL when absent, so a null field is stored
            // as NULL in its column.
            if (value.recordId == null) {
                statement.bindNull(1)
            } else {
                // recordId is an Int on the entity, while SQLite integers are 64-bit, so it is
                // widened with toLong.
                statement.bindLong(1, value.recordId.toLong())
            }
            if (value.deviceId == null) {
                statement.bindNull(2)
            } else {
                statement.bindText(2, value.deviceId)
            }
            if (value.imei == null) {
                statement.bindNull(3)
            } else {
                statement.bindText(3, value.imei)
            }
            if (value.imsi == null) {
                statement.bindNull(4)
            } else {
                statement.bindText(4, value.imsi)
            }
            if (value.bluetoothMac == null) {
                statement.bindNull(5)
            } else {
                statement.bindText(5, value.bluetoothMac)
            }
            if (value.wifiMac == null) {
                statement.bindNull(6)
            } else {
                statement.bindText(6, value.wifiMac)
            }
            if (value.androidId == null) {
                statement.bindNull(7)
            } else {
                statement.bindText(7, value.androidId)
            }
            if (value.mediaDrmId == null) {
                statement.bindNull(8)
            } else {
                statement.bindText(8, value.mediaDrmId)
            }
            if (value.deviceIdProvider == null) {
                statement.bindNull(9)
            } else {
                statement.bindText(9, value.deviceIdProvider)
            }
            if (value.createdAt == null) {
                statement.bindNull(10)
            } else {
                // createdAt is already a Long and binds directly as a 64-bit integer.
                statement.bindLong(10, value.createdAt)
            }
        }
    }

    private val _deleteAdapter = DeleteAdapter()

    /**
     * Deletes by primary key only, so the passed DeviceIds's other properties play no part.
     */
    class DeleteAdapter : EntityDeleteOrUpdateAdapter<DeviceIds>() {

        override fun createQuery(): String {
            return "DELETE FROM `device_ids` WHERE `id` = ?"
        }

        override fun bind(statement: SQLiteStatement, value: DeviceIds) {
            // A null recordId binds NULL, and `id` = NULL is never true in SQL, so such a delete
            // matches no row.
            if (value.recordId == null) {
                statement.bindNull(1)
            } else {
                statement.bindLong(1, value.recordId.toLong())
            }
        }
    }

    private val _updateAdapter = UpdateAdapter()

    /**
     * Overwrites every column of the row whose id equals the record's recordId.
     */
    class UpdateAdapter : EntityDeleteOrUpdateAdapter<DeviceIds>() {

        override fun createQuery(): String {
            // With OR ABORT, a constraint violation such as a duplicate unique value undoes this
            // statement and throws, while earlier changes in the same transaction stay.
            return "UPDATE OR ABORT `device_ids` SET `id` = ?,`one` = ?,`two` = ?,`three` = ?,`four` = ?,`five` = ?,`six` = ?,`seven` = ?,`deviceIdProvider` = ?,`createdAt` = ? WHERE `id` = ?"
        }

        // Parameters 1 to 10 repeat InsertAdapter's layout, and parameter 11 fills the WHERE
        // clause.
        override fun bind(statement: SQLiteStatement, value: DeviceIds) {
            if (value.recordId == null) {
                statement.bindNull(1)
            } else {
                statement.bindLong(1, value.recordId.toLong())
            }
            if (value.deviceId == null) {
                statement.bindNull(2)
            } else {
                statement.bindText(2, value.deviceId)
            }
            if (value.imei == null) {
                statement.bindNull(3)
            } else {
                statement.bindText(3, value.imei)
            }
            if (value.imsi == null) {
                statement.bindNull(4)
            } else {
                statement.bindText(4, value.imsi)
            }
            if (value.bluetoothMac == null) {
                statement.bindNull(5)
            } else {
                statement.bindText(5, value.bluetoothMac)
            }
            if (value.wifiMac == null) {
                statement.bindNull(6)
            } else {
                statement.bindText(6, value.wifiMac)
            }
            if (value.androidId == null) {
                statement.bindNull(7)
            } else {
                statement.bindText(7, value.androidId)
            }
            if (value.mediaDrmId == null) {
                statement.bindNull(8)
            } else {
                statement.bindText(8, value.mediaDrmId)
            }
            if (value.deviceIdProvider == null) {
                statement.bindNull(9)
            } else {
                statement.bindText(9, value.deviceIdProvider)
            }
            if (value.createdAt == null) {
                statement.bindNull(10)
            } else {
                statement.bindLong(10, value.createdAt)
            }
            // The id is bound both as the new value and as the match key, so the row keeps its id;
            // with a null recordId the WHERE clause matches nothing.
            if (value.recordId == null) {
                statement.bindNull(11)
            } else {
                statement.bindLong(11, value.recordId.toLong())
            }
        }
    }

    override fun insert(deviceId: DeviceIds) {
        // The flags ask for a writable connection inside a transaction, so the insert commits or
        // rolls back as one unit.
        DBUtil.performBlocking(database, false, true) { connection: SQLiteConnection ->
            _insertAdapter.insert(connection, deviceId)
        }
    }

    override fun getLatest(): DeviceIds? {
        // The highest id wins, not the latest createdAt: with ids 3, 7 and 5 stored, the row with
        // id 7 is returned whatever its createdAt.
        val sql = "SELECT * FROM device_ids ORDER BY id DESC LIMIT 1"

        // Uses a read-only connection with no transaction, and use closes the prepared statement
        // even when mapping throws.
        return DBUtil.performBlocking(database, true, false) { connection: SQLiteConnection ->
            connection.prepare(sql).use { stmt ->
                val _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "id")
                // getColumnIndexOrThrow throws when a name is missing from the SELECT * result, so
                // a table without any of these columns fails here before any row is read.
                val _columnIndexOfDeviceId = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "one")
                val _columnIndexOfImei = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "two")
                val _columnIndexOfImsi = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "three")
                val _columnIndexOfBluetoothMac = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "four")
                val _columnIndexOfWifiMac = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "five")
                val _columnIndexOfAndroidId = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "six")
                val _columnIndexOfMediaDrmId = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "seven")
                val _columnIndexOfDeviceIdProvider = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "deviceIdProvider")
                val _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "createdAt")

                // step returns false for an empty table, so the lambda, and with it getLatest,
                // returns null.
                if (stmt.step()) {
                    val _tmpRecordId: Int?
                    if (stmt.isNull(_columnIndexOfId)) {
                        _tmpRecordId = null
                    } else {
                        // The id is read as a 64-bit integer and narrowed to the entity's Int.
                        _tmpRecordId = stmt.getLong(_columnIndexOfId).toInt()
                    }
                    val _tmpDeviceId: String?
                    if (stmt.isNull(_columnIndexOfDeviceId)) {
                        _tmpDeviceId = null
                    } else {
                        _tmpDeviceId = stmt.getText(_columnIndexOfDeviceId)
                    }
                    val _tmpImei: String?
                    if (stmt.isNull(_columnIndexOfImei)) {
                        _tmpImei = null
                    } else {
                        _tmpImei = stmt.getText(_columnIndexOfImei)
                    }
                    val _tmpImsi: String?
                    if (stmt.isNull(_columnIndexOfImsi)) {
                        _tmpImsi = null
                    } else {
                        _tmpImsi = stmt.getText(_columnIndexOfImsi)
                    }
                    val _tmpBluetoothMac: String?
                    if (stmt.isNull(_columnIndexOfBluetoothMac)) {
                        _tmpBluetoothMac = null
                    } else {
                        _tmpBluetoothMac = stmt.getText(_columnIndexOfBluetoothMac)
                    }
                    val _tmpWifiMac: String?
                    if (stmt.isNull(_columnIndexOfWifiMac)) {
                        _tmpWifiMac = null
                    } else {
                        _tmpWifiMac = stmt.getText(_columnIndexOfWifiMac)
                    }
                    val _tmpAndroidId: String?
                    if (stmt.isNull(_columnIndexOfAndroidId)) {
                        _tmpAndroidId = null
                    } else {
                        _tmpAndroidId = stmt.getText(_columnIndexOfAndroidId)
                    }
                    val _tmpMediaDrmId: String?
                    if (stmt.isNull(_columnIndexOfMediaDrmId)) {
                        _tmpMediaDrmId = null
                    } else {
                        _tmpMediaDrmId = stmt.getText(_columnIndexOfMediaDrmId)
                    }
                    val _tmpDeviceIdProvider: String?
                    if (stmt.isNull(_columnIndexOfDeviceIdProvider)) {
                        _tmpDeviceIdProvider = null
                    } else {
                        _tmpDeviceIdProvider = stmt.getText(_columnIndexOfDeviceIdProvider)
                    }
                    val _tmpCreatedAt: Long?
                    if (stmt.isNull(_columnIndexOfCreatedAt)) {
                        _tmpCreatedAt = null
                    } else {
                        // createdAt stays a Long and needs no conversion.
                        _tmpCreatedAt = stmt.getLong(_columnIndexOfCreatedAt)
                    }
                    // This object is the lambda's last expression, so performBlocking returns it
                    // as the result of getLatest.
                    DeviceIds(
                        recordId = _tmpRecordId,
                        deviceId = _tmpDeviceId,
                        imei = _tmpImei,
                        imsi = _tmpImsi,
                        bluetoothMac = _tmpBluetoothMac,
                        wifiMac = _tmpWifiMac,
                        androidId = _tmpAndroidId,
                        mediaDrmId = _tmpMediaDrmId,
                        deviceIdProvider = _tmpDeviceIdProvider,
                        createdAt = _tmpCreatedAt
                    )
                } else {
                    null
                }
            }
        }
    }

    companion object {
        /**
         * Returns the standard library's empty list, typed for whatever T the caller asks for.
         */
        fun <T> emptyList(): List<T> {
            return kotlin.collections.emptyList()
        }
    }
}
