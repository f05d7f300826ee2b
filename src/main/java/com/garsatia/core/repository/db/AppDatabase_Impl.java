/*
 * Implements the Room database for its one table, device_ids. createOpenHelper builds the SQLite
 * open helper; RoomOpenHelper then calls the delegate here to create, drop, open, migrate and
 * validate that table. onOpen stores the database and starts the invalidation tracker before any
 * registered callbacks run. The remaining overrides give the base AppDatabase class what it needs:
 * change tracking for device_ids, table clearing, the converter and auto-migration lists, and a
 * single shared DeviceIdsDao.
 */
package com.garsatia.core.repository.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.garsatia.core.repository.db.dao.DeviceIdsDao;
import com.garsatia.core.repository.db.dao.DeviceIdsDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
    // Written once under the lock in deviceIdsDao and read without it; volatile lets a thread that
    // skips the lock see the fully built DAO.
    private volatile DeviceIdsDao _deviceIdsDao;

    // The delegate carries the schema version and table SQL. The two hash strings after it let
    // RoomOpenHelper check that the schema stored in the file matches this code. The helper itself
    // comes from the factory in configuration, so the SQLite backend is whichever one the builder
    // chose.
    @NonNull
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration configuration) {
        // Schema version 2: the legacy version 1 table "device" renamed by MIGRATION_1_2, same columns.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            // Runs only for a new database file. It creates device_ids with an autoincrement id
            // and nullable TEXT columns one to six, then writes the identity hash into
            // room_master_table so that later opens can compare it.
            @Override
            public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `device_ids` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `one` TEXT, `two` TEXT, `three` TEXT, `four` TEXT, `five` TEXT, `six` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd527fc2f065a2aed909373657c50fd2d')");
            }

            // Used on a destructive migration: it drops device_ids, then notifies each callback in
            // the order they were registered. mCallbacks is null when no callbacks were added,
            // hence the check.
            @Override
            public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `device_ids`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(db);
                    }
                }
            }

            // Runs after the tables exist and forwards the event to each registered callback.
            @Override
            protected void onCreate(@NonNull final SupportSQLiteDatabase db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(db);
                    }
                }
            }

            // mDatabase must be set and the invalidation tracker started before the callbacks run,
            // so that a callback which queries or observes the database already works on the
            // opened one.
            @Override
            public void onOpen(@NonNull final SupportSQLiteDatabase db) {
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(db);
                    }
                }
            }

            // Removes FTS sync triggers before any migration runs; createAllTables makes no FTS
            // tables, so there are none to rebuild.
            @Override
            public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
            }

            // Compares the table as read from the file with the expected shape: seven columns, id
            // the only primary key column, and no foreign keys or indices. Any difference fails
            // with an Expected/Found message, for example a missing column "six" or "one" declared
            // as INTEGER, and Room then refuses to open the database.
            @NonNull
            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(
                    @NonNull final SupportSQLiteDatabase db) {
                final HashMap<String, TableInfo.Column> _columnsDeviceIds = new HashMap<String, TableInfo.Column>(7);
                // notNull is false even for id. The fourth argument is the primary key position: 1
                // marks id as the key, and 0 on the other columns means they are not part of it.
                _columnsDeviceIds.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDeviceIds.put("one", new TableInfo.Column("one", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDeviceIds.put("two", new TableInfo.Column("two", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDeviceIds.put("three", new TableInfo.Column("three", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDeviceIds.put("four", new TableInfo.Column("four", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDeviceIds.put("five", new TableInfo.Column("five", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDeviceIds.put("six", new TableInfo.Column("six", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysDeviceIds = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesDeviceIds = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoDeviceIds = new TableInfo("device_ids", _columnsDeviceIds, _foreignKeysDeviceIds, _indicesDeviceIds);
                // Reads the columns, foreign keys and indices of device_ids as they exist in the
                // open database; equals compares all three.
                final TableInfo _existingDeviceIds = TableInfo.read(db, "device_ids");
                if (!_infoDeviceIds.equals(_existingDeviceIds)) {
                    return new RoomOpenHelper.ValidationResult(false, "device_ids(com.garsatia.core.repository.db.entities.DeviceIds).\n"
                            + " Expected:\n" + _infoDeviceIds + "\n"
                            + " Found:\n" + _existingDeviceIds);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "d527fc2f065a2aed909373657c50fd2d", "acdb1c09843235d157e583d10ed9bc09");
        // Hands the database name and the callback above to the factory. The file is opened later,
        // on the first getWritableDatabase or getReadableDatabase call.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    // Tracks changes to device_ids only. The empty maps mean there are no FTS shadow tables and no
    // views that would map onto it.
    @NonNull
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "device_ids");
    }

    // Must run off the main thread. It deletes every row inside a transaction, then checkpoints
    // the WAL and vacuums to shrink the file. VACUUM cannot run inside a transaction, so after
    // endTransaction it is skipped while a caller's outer transaction is still open.
    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `device_ids`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The checkpoint moves the deletions out of the write-ahead log as well. The cursor is
            // closed at once because only the side effect matters.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    // Maps the DAO to the converter classes its implementation requires, so Room can match them
    // against the converters given to the builder.
    @NonNull
    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(DeviceIdsDao.class, DeviceIdsDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    // There are no auto-migration specs, and getAutoMigrations below returns an empty list, so
    // schema upgrades come only from migrations added to the builder.
    @NonNull
    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @NonNull
    @Override
    public List<Migration> getAutoMigrations(
            @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        final List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
        return _autoMigrations;
    }

    // Double-checked locking: the first check skips the lock once the DAO exists, and the second,
    // under the lock, stops two threads from each creating one. Every caller gets the same
    // instance.
    @Override
    public DeviceIdsDao deviceIdsDao() {
        if (_deviceIdsDao != null) {
            return _deviceIdsDao;
        } else {
            synchronized(this) {
                if(_deviceIdsDao == null) {
                    _deviceIdsDao = new DeviceIdsDao_Impl(this);
                }
                return _deviceIdsDao;
            }
        }
    }
}
