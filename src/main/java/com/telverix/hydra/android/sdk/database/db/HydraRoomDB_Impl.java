/*
 * Builds and opens the SQLite database behind HydraRoomDB, and hands out one lazily built DAO for
 * each of the three tables: UserEvent, InboxMessage and ClientSecret. The open helper's delegate
 * creates these tables on a new file, drops them for a destructive migration, and checks their
 * layout with onValidateSchema when a migration has run. onOpen stores the connection and starts
 * the invalidation tracker. The tracker watches the same three table names, so queries that
 * observe them hear about writes made through any DAO. clearAllTables empties all three tables in
 * one transaction and then compacts the file.
 */
package com.telverix.hydra.android.sdk.database.db;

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

import com.telverix.hydra.android.sdk.database.dao.ClientSecretDao;
import com.telverix.hydra.android.sdk.database.dao.ClientSecretDao_Impl;
import com.telverix.hydra.android.sdk.database.dao.InboxMessageDao;
import com.telverix.hydra.android.sdk.database.dao.InboxMessageDao_Impl;
import com.telverix.hydra.android.sdk.database.dao.UserEventDao;
import com.telverix.hydra.android.sdk.database.dao.UserEventDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room's implementation of HydraRoomDB (schema version 7), in the form room-compiler gives.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class HydraRoomDB_Impl extends HydraRoomDB {
    // Built on the first call to userEventDao() and reused after that. It is volatile so a thread
    // that reads it without the lock sees a fully assigned reference.
    private volatile UserEventDao _userEventDao;

    // Cached the same way as _userEventDao, through inboxMessageDao().
    private volatile InboxMessageDao _inboxMessageDao;

    // Cached the same way as _userEventDao, through clientSecretDao().
    private volatile ClientSecretDao _clientSecretDao;

    @NonNull
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration configuration) {
        // The 7 is the schema version. RoomOpenHelper compares it with the file's version to
        // choose between creating, migrating or destructively recreating the tables, using the
        // migrations from the configuration. The two hash strings at the end are compared with
        // room_master_table to notice a file whose schema differs from this one.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(7) {
            @Override
            public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
                // event_id alone is the primary key, so inserting a second event with the same id
                // conflicts. Every column is NOT NULL.
                db.execSQL("CREATE TABLE IF NOT EXISTS `UserEvent` (`event_id` TEXT NOT NULL, `account_id` TEXT NOT NULL, `request_id` TEXT NOT NULL, `cuid` TEXT NOT NULL, `event_category` TEXT NOT NULL, `event_name` TEXT NOT NULL, `event_data` TEXT NOT NULL, `created_at` TEXT NOT NULL, PRIMARY KEY(`event_id`))");
                // The key is the triple (scope, cuid, account_id), not message_id. A second row
                // for the same triple conflicts, while one message_id may appear in several rows.
                // campaign_id, sender_id and variation_id are the only nullable columns, and the
                // three flags are stored as INTEGER.
                db.execSQL("CREATE TABLE IF NOT EXISTS `InboxMessage` (`scope` TEXT NOT NULL, `account_id` TEXT NOT NULL, `message_id` TEXT NOT NULL, `gateway` TEXT NOT NULL, `campaign_id` TEXT, `cuid` TEXT NOT NULL, `sender_id` TEXT, `variation_id` TEXT, `isRead` INTEGER NOT NULL, `isExpanded` INTEGER NOT NULL, `showArrow` INTEGER NOT NULL, `payload` TEXT NOT NULL, `created_at` TEXT NOT NULL, `validity` TEXT NOT NULL, PRIMARY KEY(`scope`, `cuid`, `account_id`))");
                // At most one client id and secret per account_id.
                db.execSQL("CREATE TABLE IF NOT EXISTS `ClientSecret` (`account_id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `client_secret` TEXT NOT NULL, PRIMARY KEY(`account_id`))");
                // room_master_table holds one row with a fixed id, and INSERT OR REPLACE keeps it
                // at one row. Its identity hash is checked on later opens.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6c1b2f3a9d0e4b7c8a5f1e2d3c4b5a69')");
            }

            @Override
            public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
                // Runs only for a destructive migration; createAllTables then rebuilds empty
                // tables, so every stored event, message and secret is lost.
                db.execSQL("DROP TABLE IF EXISTS `UserEvent`");
                db.execSQL("DROP TABLE IF EXISTS `InboxMessage`");
                db.execSQL("DROP TABLE IF EXISTS `ClientSecret`");
                // mCallbacks holds the callbacks added on the database builder and is null when
                // none were added.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            protected void onCreate(@NonNull final SupportSQLiteDatabase db) {
                // Runs after createAllTables on a new file, so a callback can seed rows into the
                // finished schema.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(@NonNull final SupportSQLiteDatabase db) {
                // The connection is stored and the tracker started before the user callbacks run,
                // so a callback that writes already triggers change notifications.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
                // Removes full-text-search sync triggers before the migrations run.
                DBUtil.dropFtsSyncTriggers(db);
            }

            // Left empty because this schema declares no full-text-search tables whose triggers
            // would need recreating.
            @Override
            public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
            }

            @NonNull
            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
                // Each Column gives the name, SQL type, a not-null flag and a 1-based position in
                // the primary key, with 0 for columns outside the key. TableInfo.equals compares
                // this model with what TableInfo.read finds in the file. The tables are checked in
                // order, and the first mismatch returns at once without checking the rest.
                final HashMap<String, TableInfo.Column> _columnsUserEvent = new HashMap<String, TableInfo.Column>(8);
                _columnsUserEvent.put("event_id", new TableInfo.Column("event_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserEvent.put("account_id", new TableInfo.Column("account_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserEvent.put("request_id", new TableInfo.Column("request_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserEvent.put("cuid", new TableInfo.Column("cuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserEvent.put("event_category", new TableInfo.Column("event_category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserEvent.put("event_name", new TableInfo.Column("event_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserEvent.put("event_data", new TableInfo.Column("event_data", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserEvent.put("created_at", new TableInfo.Column("created_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _infoUserEvent = new TableInfo("UserEvent", _columnsUserEvent, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existingUserEvent = TableInfo.read(db, "UserEvent");
                // Any difference, including a table absent from the file, gives an invalid result
                // whose message shows both layouts. RoomOpenHelper then throws, so the database
                // does not open.
                if (!_infoUserEvent.equals(_existingUserEvent)) {
                    return new RoomOpenHelper.ValidationResult(false, "UserEvent(com.telverix.hydra.android.sdk.database.entity.UserEvent).\n"
                            + " Expected:\n" + _infoUserEvent + "\n"
                            + " Found:\n" + _existingUserEvent);
                }
                final HashMap<String, TableInfo.Column> _columnsInboxMessage = new HashMap<String, TableInfo.Column>(14);
                // The key positions scope 1, cuid 2 and account_id 3 must follow the PRIMARY KEY
                // order in the CREATE statement. For example, a file keyed (scope, account_id,
                // cuid) reads account_id as 2 and fails validation.
                _columnsInboxMessage.put("scope", new TableInfo.Column("scope", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInboxMessage.put("account_id", new TableInfo.Column("account_id", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInboxMessage.put("message_id", new TableInfo.Column("message_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInboxMessage.put("gateway", new TableInfo.Column("gateway", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // false marks the nullable columns; it must agree with the CREATE statement, or
                // validation fails.
                _columnsInboxMessage.put("campaign_id", new TableInfo.Column("campaign_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInboxMessage.put("cuid", new TableInfo.Column("cuid", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInboxMessage.put("sender_id", new TableInfo.Column("sender_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInboxMessage.put("variation_id", new TableInfo.Column("variation_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInboxMessage.put("isRead", new TableInfo.Column("isRead", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInboxMessage.put("isExpanded", new TableInfo.Column("isExpanded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInboxMessage.put("showArrow", new TableInfo.Column("showArrow", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInboxMessage.put("payload", new TableInfo.Column("payload", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInboxMessage.put("created_at", new TableInfo.Column("created_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInboxMessage.put("validity", new TableInfo.Column("validity", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _infoInboxMessage = new TableInfo("InboxMessage", _columnsInboxMessage, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existingInboxMessage = TableInfo.read(db, "InboxMessage");
                if (!_infoInboxMessage.equals(_existingInboxMessage)) {
                    return new RoomOpenHelper.ValidationResult(false, "InboxMessage(com.telverix.hydra.android.sdk.database.entity.InboxEntity).\n"
                            + " Expected:\n" + _infoInboxMessage + "\n"
                            + " Found:\n" + _existingInboxMessage);
                }
                // ClientSecret is checked last, with account_id as its single key column.
                final HashMap<String, TableInfo.Column> _columnsClientSecret = new HashMap<String, TableInfo.Column>(3);
                _columnsClientSecret.put("account_id", new TableInfo.Column("account_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsClientSecret.put("client_id", new TableInfo.Column("client_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsClientSecret.put("client_secret", new TableInfo.Column("client_secret", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _infoClientSecret = new TableInfo("ClientSecret", _columnsClientSecret, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existingClientSecret = TableInfo.read(db, "ClientSecret");
                if (!_infoClientSecret.equals(_existingClientSecret)) {
                    return new RoomOpenHelper.ValidationResult(false, "ClientSecret(com.telverix.hydra.android.sdk.database.entity.ClientSecret).\n"
                            + " Expected:\n" + _infoClientSecret + "\n"
                            + " Found:\n" + _existingClientSecret);
                }
                // Reached only when all three tables match their expected layout.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "6c1b2f3a9d0e4b7c8a5f1e2d3c4b5a69", "1f0e2d3c4b5a69788796a5b4c3d2e1f0");
        // The file name comes from the builder configuration; a null name gives an in-memory
        // database.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @NonNull
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // There are no full-text-search shadow tables and no views, so both maps are empty and the
        // tracker observes only the three listed tables.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "UserEvent", "InboxMessage", "ClientSecret");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, unless main-thread queries were allowed on the
        // builder.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The three DELETEs share one transaction, so a failure leaves every table as it was.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `UserEvent`");
            _db.execSQL("DELETE FROM `InboxMessage`");
            _db.execSQL("DELETE FROM `ClientSecret`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // This sits in finally, so it runs even when a DELETE throws. A full WAL checkpoint
            // writes the deleted pages into the main file before VACUUM rebuilds the file to
            // reclaim space.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped when an outer transaction
            // is still open around this call.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @NonNull
    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Room reads this map when it sets up the database, to give each DAO implementation the
        // converter classes it declares.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(UserEventDao.class, UserEventDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(InboxMessageDao.class, InboxMessageDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(ClientSecretDao.class, ClientSecretDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @NonNull
    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // There are no auto-migration specs or auto-migrations, so a version change needs a
        // migration added on the builder or a destructive fallback.
        return new HashSet<Class<? extends AutoMigrationSpec>>();
    }

    @NonNull
    @Override
    public List<Migration> getAutoMigrations(
            @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        return Arrays.asList(new Migration[0]);
    }

    @Override
    public UserEventDao userEventDao() {
        // This is double-checked locking. The unlocked read is the fast path, and the second null
        // check under the lock stops two threads that both saw null from building two instances.
        if (_userEventDao != null) {
            return _userEventDao;
        } else {
            synchronized(this) {
                if(_userEventDao == null) {
                    _userEventDao = new UserEventDao_Impl(this);
                }
                return _userEventDao;
            }
        }
    }

    @Override
    public InboxMessageDao inboxMessageDao() {
        // Same double-checked pattern as userEventDao(), locking on the same database object.
        if (_inboxMessageDao != null) {
            return _inboxMessageDao;
        } else {
            synchronized(this) {
                if(_inboxMessageDao == null) {
                    _inboxMessageDao = new InboxMessageDao_Impl(this);
                }
                return _inboxMessageDao;
            }
        }
    }

    @Override
    public ClientSecretDao clientSecretDao() {
        // Same double-checked pattern as userEventDao(), locking on the same database object.
        if (_clientSecretDao != null) {
            return _clientSecretDao;
        } else {
            synchronized(this) {
                if(_clientSecretDao == null) {
                    _clientSecretDao = new ClientSecretDao_Impl(this);
                }
                return _clientSecretDao;
            }
        }
    }
}
