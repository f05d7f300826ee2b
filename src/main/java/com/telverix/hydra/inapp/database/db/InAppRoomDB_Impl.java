/*
 * Implements the Room database that stores in-app campaigns in a single table, CampaignPayload,
 * keyed by scope. createOpenHelper wires a RoomOpenHelper delegate that creates, drops, opens and
 * validates that table at schema version 2, then hands the result to the configured SQLite helper
 * factory. createInvalidationTracker registers the same table so observers learn of changes, and
 * clearAllTables empties it. campaignDoa lazily builds one CampaignDao_Impl that every caller of
 * this database instance shares.
 */
package com.telverix.hydra.inapp.database.db;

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

import com.telverix.hydra.inapp.database.dao.CampaignDao;
import com.telverix.hydra.inapp.database.dao.CampaignDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class InAppRoomDB_Impl extends InAppRoomDB {
    // Volatile so that the unlocked fast-path read in campaignDoa sees a DAO fully published by
    // another thread.
    private volatile CampaignDao _campaignDao;

    @NonNull
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration configuration) {
        // The 2 given to Delegate is the schema version; of the two hash strings passed after the
        // delegate, Room compares the first with the one stored in room_master_table to tell
        // whether the on-disk schema matches this code.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
                // Because scope is the primary key, each scope holds at most one campaign row; the
                // NOT NULL columns here must agree with the notNull flags built in
                // onValidateSchema or validation fails.
                db.execSQL("CREATE TABLE IF NOT EXISTS `CampaignPayload` (`scope` TEXT NOT NULL, `campaign_id` TEXT, `cuid` TEXT, `sender_id` TEXT, `title` TEXT, `message` TEXT NOT NULL, `image` TEXT, `campaign_type` TEXT NOT NULL, `event_attributes` TEXT, `action_button` TEXT, `negative_action_button` TEXT NOT NULL, `template_type` TEXT NOT NULL, `phone_background_color` TEXT NOT NULL, `layout_background_color` TEXT NOT NULL, `feedback_type` TEXT, `feedback_options` TEXT, `selected_color` TEXT, `unselected_color` TEXT, `created_at` TEXT NOT NULL, PRIMARY KEY(`scope`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The hash written into the row with id 42 must equal the identity hash passed to
                // RoomOpenHelper, or the next open treats the schema as changed.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '003c0c673d0ace390b4242d818c42df4')");
            }

            @Override
            public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
                // Runs on a destructive migration; registered callbacks are told only after the
                // table is gone.
                db.execSQL("DROP TABLE IF EXISTS `CampaignPayload`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            protected void onCreate(@NonNull final SupportSQLiteDatabase db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(@NonNull final SupportSQLiteDatabase db) {
                // The connection is stored and the invalidation tracker set up on it before user
                // callbacks run, so those callbacks already see a ready database.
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
                // Room's full-text-search sync triggers are dropped before any migration step
                // touches the schema.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
            }

            @NonNull
            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(
                    @NonNull final SupportSQLiteDatabase db) {
                // Builds the expected table shape: each column's type, NOT NULL flag and
                // primary-key position (1 for scope, 0 for the rest), with no foreign keys or
                // indices. TableInfo.read then reads the real table, and any difference, such as
                // created_at being nullable on disk, gives a failed result.
                final HashMap<String, TableInfo.Column> _columnsCampaignPayload = new HashMap<String, TableInfo.Column>(19);
                _columnsCampaignPayload.put("scope", new TableInfo.Column("scope", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCampaignPayload.put("campaign_id", new TableInfo.Column("campaign_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCampaignPayload.put("cuid", new TableInfo.Column("cuid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCampaignPayload.put("sender_id", new TableInfo.Column("sender_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCampaignPayload.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCampaignPayload.put("message", new TableInfo.Column("message", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCampaignPayload.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCampaignPayload.put("campaign_type", new TableInfo.Column("campaign_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCampaignPayload.put("event_attributes", new TableInfo.Column("event_attributes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCampaignPayload.put("action_button", new TableInfo.Column("action_button", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCampaignPayload.put("negative_action_button", new TableInfo.Column("negative_action_button", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCampaignPayload.put("template_type", new TableInfo.Column("template_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCampaignPayload.put("phone_background_color", new TableInfo.Column("phone_background_color", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCampaignPayload.put("layout_background_color", new TableInfo.Column("layout_background_color", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCampaignPayload.put("feedback_type", new TableInfo.Column("feedback_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCampaignPayload.put("feedback_options", new TableInfo.Column("feedback_options", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCampaignPayload.put("selected_color", new TableInfo.Column("selected_color", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCampaignPayload.put("unselected_color", new TableInfo.Column("unselected_color", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCampaignPayload.put("created_at", new TableInfo.Column("created_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysCampaignPayload = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesCampaignPayload = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoCampaignPayload = new TableInfo("CampaignPayload", _columnsCampaignPayload, _foreignKeysCampaignPayload, _indicesCampaignPayload);
                final TableInfo _existingCampaignPayload = TableInfo.read(db, "CampaignPayload");
                if (!_infoCampaignPayload.equals(_existingCampaignPayload)) {
                    // The message lists the expected and found table descriptions side by side so
                    // the mismatching column can be spotted.
                    return new RoomOpenHelper.ValidationResult(false, "CampaignPayload(com.telverix.hydra.inapp.database.entity.CampaignPayload).\n"
                            + " Expected:\n" + _infoCampaignPayload + "\n"
                            + " Found:\n" + _existingCampaignPayload);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "003c0c673d0ace390b4242d818c42df4", "9d4a300fbf2e9ba362354234f8a1c6e0");
        // The configuration carries the context, database name and the callback above; the factory
        // from the Room configuration decides which concrete SQLite helper is built.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @NonNull
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // The shadow-table and view maps are empty because there are no FTS tables or views, so
        // CampaignPayload is the only table watched.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "CampaignPayload");
    }

    @Override
    public void clearAllTables() {
        // Deleting every row and running VACUUM can block, so calling this on the main thread is
        // rejected.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The delete runs in a transaction so that it either completes or is rolled back as a
            // whole.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `CampaignPayload`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the transaction ends, a full WAL checkpoint moves the write-ahead log into the
            // main file. VACUUM cannot run inside a transaction, so it is skipped while an outer
            // transaction is still open; for example, if clearAllTables is called inside another
            // transaction, the rows are deleted but the file is not compacted.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @NonNull
    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // Maps the DAO to the type converter classes it needs so Room can check that they were
        // supplied when the database was built.
        _typeConvertersMap.put(CampaignDao.class, CampaignDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @NonNull
    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // There are no auto-migration specs, and getAutoMigrations likewise returns an empty list,
        // so schema changes rely on migrations supplied elsewhere or on destructive fallback.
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

    @Override
    public CampaignDao campaignDoa() {
        // Double-checked locking: the first read is unlocked, and the repeat check inside the lock
        // ensures that two threads racing on first use create only one DAO.
        if (_campaignDao != null) {
            return _campaignDao;
        } else {
            synchronized(this) {
                if(_campaignDao == null) {
                    _campaignDao = new CampaignDao_Impl(this);
                }
                return _campaignDao;
            }
        }
    }
}
