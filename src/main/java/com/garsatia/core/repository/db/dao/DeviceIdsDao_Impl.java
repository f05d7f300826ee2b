/*
 * Stores and reads DeviceIds rows in the device_ids table through Room. The constructor builds
 * three statement adapters on the shared RoomDatabase, one each for insert, delete and update.
 * Each write method runs its adapter inside a transaction that commits only if the adapter returns
 * without throwing. The two read methods run a plain SELECT, look up every column by name, and
 * turn each row into a DeviceIds, mapping SQL NULL to Java null field by field. Every DAO method
 * first asserts that no suspending transaction is active.
 */
package com.garsatia.core.repository.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.garsatia.core.repository.db.entities.DeviceIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DeviceIdsDao_Impl implements DeviceIdsDao {
  // This is the database the three adapters are given, and every method runs its statements and
  // transactions on it.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DeviceIds> __insertionAdapterOfDeviceIds;

  private final EntityDeletionOrUpdateAdapter<DeviceIds> __deletionAdapterOfDeviceIds;

  private final EntityDeletionOrUpdateAdapter<DeviceIds> __updateAdapterOfDeviceIds;

  public DeviceIdsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Fields map to columns by position: id is 1, getDeviceId goes to one (2), getImei to two (3),
    // getImsi to three (4), getBluetoothMAC to four (5), getWiFiMAC to five (6) and getAndroidId
    // to six (7). The update adapter repeats this order, so any column change must be made in both
    // adapters.
    this.__insertionAdapterOfDeviceIds = new EntityInsertionAdapter<DeviceIds>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a uniqueness conflict, such as a repeated id when id is unique,
        // replaces the existing row instead of aborting the insert.
        return "INSERT OR REPLACE INTO `device_ids` (`id`,`one`,`two`,`three`,`four`,`five`,`six`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceIds value) {
        // Each nullable getter is checked first so that null becomes SQL NULL, because bindLong on
        // a null Integer would throw while unboxing.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getDeviceId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDeviceId());
        }
        if (value.getImei() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getImei());
        }
        if (value.getImsi() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getImsi());
        }
        if (value.getBluetoothMAC() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getBluetoothMAC());
        }
        if (value.getWiFiMAC() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getWiFiMAC());
        }
        if (value.getAndroidId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getAndroidId());
        }
      }
    };
    // Deletes by id alone and ignores every other field of the passed object. A null id binds
    // NULL, and id = NULL is never true in SQL, so no row is deleted.
    this.__deletionAdapterOfDeviceIds = new EntityDeletionOrUpdateAdapter<DeviceIds>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `device_ids` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceIds value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfDeviceIds = new EntityDeletionOrUpdateAdapter<DeviceIds>(__db) {
      @Override
      public String createQuery() {
        // The id appears twice and both take getId(): parameter 1 sets the new id and parameter 8
        // picks the row, so the id itself never changes. OR ABORT stops this statement on a
        // constraint conflict and throws.
        return "UPDATE OR ABORT `device_ids` SET `id` = ?,`one` = ?,`two` = ?,`three` = ?,`four` = ?,`five` = ?,`six` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceIds value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getDeviceId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDeviceId());
        }
        if (value.getImei() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getImei());
        }
        if (value.getImsi() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getImsi());
        }
        if (value.getBluetoothMAC() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getBluetoothMAC());
        }
        if (value.getWiFiMAC() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getWiFiMAC());
        }
        if (value.getAndroidId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getAndroidId());
        }
        if (value.getId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getId());
        }
      }
    };
  }

  @Override
  public void insertDevice(final DeviceIds deviceId) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDeviceIds.insert(deviceId);
      // The transaction is marked successful only after insert returns. If insert throws,
      // endTransaction in finally rolls the transaction back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final DeviceIds deviceId) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of affected rows, and this method drops it, so deleting a
      // missing row gives no signal.
      __deletionAdapterOfDeviceIds.handle(deviceId);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final DeviceIds deviceId) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // As in delete, the affected-row count is discarded, so updating an id that is not in the
      // table succeeds and changes nothing.
      __updateAdapterOfDeviceIds.handle(deviceId);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public DeviceIds fetchOne() {
    // Picks the row with the largest id. SQLite sorts NULL lowest, so under DESC a row with a null
    // id comes back only if no row has a non-null id.
    final String _sql = "SELECT * FROM device_ids ORDER BY id DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the cursor moves. A missing column
      // throws IllegalArgumentException instead of giving null.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "one");
      final int _cursorIndexOfImei = CursorUtil.getColumnIndexOrThrow(_cursor, "two");
      final int _cursorIndexOfImsi = CursorUtil.getColumnIndexOrThrow(_cursor, "three");
      final int _cursorIndexOfBluetoothMAC = CursorUtil.getColumnIndexOrThrow(_cursor, "four");
      final int _cursorIndexOfWiFiMAC = CursorUtil.getColumnIndexOrThrow(_cursor, "five");
      final int _cursorIndexOfAndroidId = CursorUtil.getColumnIndexOrThrow(_cursor, "six");
      final DeviceIds _result;
      // On an empty table moveToFirst is false and the method returns null, so callers must handle
      // a null result.
      if(_cursor.moveToFirst()) {
        final Integer _tmpId;
        // isNull is checked first so that a NULL id stays null instead of becoming whatever getInt
        // reports for NULL.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final String _tmpDeviceId;
        if (_cursor.isNull(_cursorIndexOfDeviceId)) {
          _tmpDeviceId = null;
        } else {
          _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        }
        final String _tmpImei;
        if (_cursor.isNull(_cursorIndexOfImei)) {
          _tmpImei = null;
        } else {
          _tmpImei = _cursor.getString(_cursorIndexOfImei);
        }
        final String _tmpImsi;
        if (_cursor.isNull(_cursorIndexOfImsi)) {
          _tmpImsi = null;
        } else {
          _tmpImsi = _cursor.getString(_cursorIndexOfImsi);
        }
        final String _tmpBluetoothMAC;
        if (_cursor.isNull(_cursorIndexOfBluetoothMAC)) {
          _tmpBluetoothMAC = null;
        } else {
          _tmpBluetoothMAC = _cursor.getString(_cursorIndexOfBluetoothMAC);
        }
        final String _tmpWiFiMAC;
        if (_cursor.isNull(_cursorIndexOfWiFiMAC)) {
          _tmpWiFiMAC = null;
        } else {
          _tmpWiFiMAC = _cursor.getString(_cursorIndexOfWiFiMAC);
        }
        final String _tmpAndroidId;
        if (_cursor.isNull(_cursorIndexOfAndroidId)) {
          _tmpAndroidId = null;
        } else {
          _tmpAndroidId = _cursor.getString(_cursorIndexOfAndroidId);
        }
        _result = new DeviceIds(_tmpId,_tmpDeviceId,_tmpImei,_tmpImsi,_tmpBluetoothMAC,_tmpWiFiMAC,_tmpAndroidId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DeviceIds> fetchAll() {
    // There is no ORDER BY, so the list comes back in whatever order SQLite returns.
    final String _sql = "SELECT * FROM device_ids";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "one");
      final int _cursorIndexOfImei = CursorUtil.getColumnIndexOrThrow(_cursor, "two");
      final int _cursorIndexOfImsi = CursorUtil.getColumnIndexOrThrow(_cursor, "three");
      final int _cursorIndexOfBluetoothMAC = CursorUtil.getColumnIndexOrThrow(_cursor, "four");
      final int _cursorIndexOfWiFiMAC = CursorUtil.getColumnIndexOrThrow(_cursor, "five");
      final int _cursorIndexOfAndroidId = CursorUtil.getColumnIndexOrThrow(_cursor, "six");
      // The list is sized to the row count up front. An empty table gives an empty list, never
      // null.
      final List<DeviceIds> _result = new ArrayList<DeviceIds>(_cursor.getCount());
      // moveToNext starts before the first row and visits each row once. It builds one DeviceIds
      // per row with the same null handling as fetchOne.
      while(_cursor.moveToNext()) {
        final DeviceIds _item;
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final String _tmpDeviceId;
        if (_cursor.isNull(_cursorIndexOfDeviceId)) {
          _tmpDeviceId = null;
        } else {
          _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        }
        final String _tmpImei;
        if (_cursor.isNull(_cursorIndexOfImei)) {
          _tmpImei = null;
        } else {
          _tmpImei = _cursor.getString(_cursorIndexOfImei);
        }
        final String _tmpImsi;
        if (_cursor.isNull(_cursorIndexOfImsi)) {
          _tmpImsi = null;
        } else {
          _tmpImsi = _cursor.getString(_cursorIndexOfImsi);
        }
        final String _tmpBluetoothMAC;
        if (_cursor.isNull(_cursorIndexOfBluetoothMAC)) {
          _tmpBluetoothMAC = null;
        } else {
          _tmpBluetoothMAC = _cursor.getString(_cursorIndexOfBluetoothMAC);
        }
        final String _tmpWiFiMAC;
        if (_cursor.isNull(_cursorIndexOfWiFiMAC)) {
          _tmpWiFiMAC = null;
        } else {
          _tmpWiFiMAC = _cursor.getString(_cursorIndexOfWiFiMAC);
        }
        final String _tmpAndroidId;
        if (_cursor.isNull(_cursorIndexOfAndroidId)) {
          _tmpAndroidId = null;
        } else {
          _tmpAndroidId = _cursor.getString(_cursorIndexOfAndroidId);
        }
        _item = new DeviceIds(_tmpId,_tmpDeviceId,_tmpImei,_tmpImsi,_tmpBluetoothMAC,_tmpWiFiMAC,_tmpAndroidId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Room reads this list of type converters. It is empty because every column maps to a plain
  // Integer or String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
