/*
 * Room database implementation for a single socket_log table: createOpenHelper wires a
 * RoomOpenHelper delegate that creates, validates and drops that table and relays lifecycle events
 * to registered callbacks, createInvalidationTracker watches the same table, and getSocketLogDao
 * lazily hands out one shared DAO. The table name, columns and identity hash recur across these
 * methods and must change together, or validation and the stored hash check reject existing
 * databases.
 */
package com.x9453.vpn.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.x9453.vpn.data.dao.SocketLogDao;
import com.x9453.vpn.data.dao.SocketLogDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class DatabaseManager_Impl extends DatabaseManager {
    /**
     * Volatile so the unsynchronized first read in getSocketLogDao sees a fully constructed DAO.
     */
    private volatile SocketLogDao _socketLogDao;

    @Override
    public void clearAllTables() {
        // Fails on the main thread unless main-thread queries were allowed in the database
        // configuration.
        super.assertNotMainThread();
        SupportSQLiteDatabase supportSQLiteDatabase = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            supportSQLiteDatabase.execSQL("DELETE FROM `socket_log`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the transaction ends, a full WAL checkpoint moves the deletions into the main
            // file so VACUUM can reclaim space; VACUUM is skipped while an outer transaction is
            // still open because SQLite cannot vacuum inside one.
            supportSQLiteDatabase.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!supportSQLiteDatabase.inTransaction()) {
                supportSQLiteDatabase.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<>(0);
        // No FTS shadow tables or views, so socket_log is the only table whose changes reach
        // invalidation observers.
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "socket_log");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration databaseConfiguration) {
        // 33 is the schema version this delegate describes; a stored database at another version
        // goes through migration or, if allowed, dropAllTables followed by createAllTables.
        RoomOpenHelper helper = new RoomOpenHelper(databaseConfiguration, new RoomOpenHelper.Delegate(33) {
            @Override
            public void createAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `socket_log` (`id` INTEGER NOT NULL, `data` TEXT NOT NULL, `states` TEXT NOT NULL, PRIMARY KEY(`id`))");
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Records the identity hash under the fixed row id 42; on later opens
                // RoomOpenHelper compares this stored value with the first hash passed below.
                supportSQLiteDatabase.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '94d7abc7174ac209fc3b1d2a4947b59a')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `socket_log`");
                if (DatabaseManager_Impl.this.mCallbacks != null) {
                    int n = DatabaseManager_Impl.this.mCallbacks.size();
                    for (int i = 0; i < n; ++i) {
                        // Callbacks run after the drop, so they see the emptied schema.
                        DatabaseManager_Impl.this.mCallbacks.get(i).onDestructiveMigration(supportSQLiteDatabase);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase supportSQLiteDatabase) {
                if (DatabaseManager_Impl.this.mCallbacks != null) {
                    int n = DatabaseManager_Impl.this.mCallbacks.size();
                    for (int i = 0; i < n; ++i) {
                        DatabaseManager_Impl.this.mCallbacks.get(i).onCreate(supportSQLiteDatabase);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Stores the open database and starts invalidation tracking before user callbacks
                // run, so a callback that queries already has a working database and tracker.
                DatabaseManager_Impl.this.mDatabase = supportSQLiteDatabase;
                DatabaseManager_Impl.this.internalInitInvalidationTracker(supportSQLiteDatabase);
                if (DatabaseManager_Impl.this.mCallbacks != null) {
                    int n = DatabaseManager_Impl.this.mCallbacks.size();
                    for (int i = 0; i < n; ++i) {
                        DatabaseManager_Impl.this.mCallbacks.get(i).onOpen(supportSQLiteDatabase);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Removes FTS sync triggers before migrations so they do not fire on half-migrated
                // tables.
                DBUtil.dropFtsSyncTriggers(supportSQLiteDatabase);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase supportSQLiteDatabase) {
                HashMap<String, TableInfo.Column> columns = new HashMap<>(3);
                columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                columns.put("data", new TableInfo.Column("data", "TEXT", true, 0, null, 1));
                columns.put("states", new TableInfo.Column("states", "TEXT", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> foreignKeys = new HashSet<>(0);
                HashSet<TableInfo.Index> indices = new HashSet<>(0);
                TableInfo expected = new TableInfo("socket_log", columns, foreignKeys, indices);
                TableInfo existing = TableInfo.read(supportSQLiteDatabase, "socket_log");
                // Any difference in columns, foreign keys or indices from what is on disk yields a
                // failed result carrying both descriptions, which RoomOpenHelper turns into an
                // error on open.
                if (!expected.equals(existing)) {
                    return new RoomOpenHelper.ValidationResult(false, "socket_log(com.x9453.vpn.data.entity.SocketLogEntity).\n Expected:\n" + expected + "\n Found:\n" + existing);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase supportSQLiteDatabase) {

            }
        }, "94d7abc7174ac209fc3b1d2a4947b59a", "7dde03aaa44cb2470e168fc128330891");
        SupportSQLiteOpenHelper.Configuration.Builder builder = SupportSQLiteOpenHelper.Configuration.builder(databaseConfiguration.context);
        builder.name(databaseConfiguration.name);
        builder.callback(helper);
        SupportSQLiteOpenHelper.Configuration configuration = builder.build();
        // The configuration's factory builds the actual SQLite helper, with RoomOpenHelper
        // registered as its callback so the delegate methods above run on create, upgrade and
        // open.
        return databaseConfiguration.sqliteOpenHelperFactory.create(configuration);
    }

    @Override
    public SocketLogDao getSocketLogDao() {
        if (_socketLogDao != null) {
            return _socketLogDao;
        }
        synchronized (this) {
            // The second check under the lock stops two threads that both saw null from creating
            // separate DAOs.
            if (this._socketLogDao == null) {
                this._socketLogDao = new SocketLogDao_Impl(this);
            }
            return this._socketLogDao;
        }
    }
}
