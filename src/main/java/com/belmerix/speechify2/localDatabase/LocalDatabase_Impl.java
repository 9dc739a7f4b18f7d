/*
 * Provides the Room-backed implementation of LocalDatabase. It defines eight SQLite tables, and it
 * creates, drops and validates them. It also hands out a cached DAO object for each group of
 * records. Room calls createOpenHelper during initialization. The delegate built there does four
 * jobs: it creates the schema in a fresh file, drops it when falling back destructively, compares
 * every table with the expected columns and indices, and, on open, wires the invalidation tracker
 * to the live connection. The tracker, createAllTables, dropAllTables, clearAllTables and
 * onValidateSchema each list the same eight tables, so any table change must be made in all of
 * them.
 */
package com.belmerix.speechify2.localDatabase;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.localdb.AudioCacheStore;
import app.localdb.DripEventDao;
import app.localdb.PendingRecordDao;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class LocalDatabase_Impl extends LocalDatabase {
    /**
     * Each DAO is cached in a volatile field so that the unlocked null check in its getter sees a
     * fully constructed instance published by another thread. A null field only means that getter
     * has not run yet.
     */
    public volatile AudioCacheStore _audioCacheStore;
    public volatile DripEventDao _dripEventDao;
    public volatile PendingRecordDao _pendingRecordItemDao;
    /**
     * These types are written fully qualified because the com.belmerix.speechify2.localDatabase
     * package holds implementation classes with the same simple names, as the getters below show.
     */
    public volatile app.localdb.PendingRecordFileDao _pendingRecordFileDao;
    public volatile app.localdb.PendingRecordImageDao _pendingRecordImageDao;
    public volatile app.localdb.PendingRecordTextDao _pendingRecordTextDao;
    public volatile app.localdb.PendingRecordZenveZoDao _pendingRecordZenveZoDao;
    public volatile app.localdb.ProcessedPageDao _processedPageDao;

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The two empty maps tell the tracker there are no shadow tables and no views to map onto
        // base tables.
        HashMap hashMap = new HashMap(0);
        HashMap hashMap2 = new HashMap(0);
        // Observers are notified only for tables listed here. The list matches the eight tables
        // built in createAllTables, and a table missing from it would never trigger invalidation.
        return new InvalidationTracker(this, hashMap, hashMap2, "pending_records", "pending_record_images", "processed_pages", "pending_record_file", "pending_record_text", "pending_record_web_import", "audio_cache", "drip_event");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration databaseConfiguration) {
        // 17 is the schema version handed to RoomOpenHelper. RoomOpenHelper compares it with the
        // version stored in the file to decide between creating, migrating and simply opening.
        RoomOpenHelper roomOpenHelper = new RoomOpenHelper(databaseConfiguration, new RoomOpenHelper.Delegate(17) {
            @Override
            public void createAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                // IF NOT EXISTS makes each statement a no-op for a table that already exists.
                // AUTOINCREMENT on uid means SQLite never reuses the id of a deleted row.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `pending_records` (`recordType` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                // The boundary is stored as four optional points, each an x/y pair of nullable
                // REAL columns, so a row may carry no boundary at all.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `pending_record_images` (`path` TEXT NOT NULL, `recordId` INTEGER NOT NULL, `index` INTEGER NOT NULL, `status` TEXT NOT NULL, `uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `boundaryPoint1x` REAL, `boundaryPoint1y` REAL, `boundaryPoint2x` REAL, `boundaryPoint2y` REAL, `boundaryPoint3x` REAL, `boundaryPoint3y` REAL, `boundaryPoint4x` REAL, `boundaryPoint4y` REAL)");
                // Unlike the other tables, uid here is a TEXT primary key with no AUTOINCREMENT,
                // so every insert must supply it. recordUid is also TEXT rather than an integer
                // id. Rows inserted without a synced value get 1.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `processed_pages` (`uid` TEXT NOT NULL, `recordUid` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, `index` INTEGER NOT NULL, `imagePath` TEXT, `storagePath` TEXT, `parsedText` TEXT, `synced` INTEGER NOT NULL DEFAULT 1, PRIMARY KEY(`uid`))");
                // The three indices declared on the ProcessedPage entity.
                supportSQLiteDatabase.execSQL("CREATE INDEX IF NOT EXISTS `index_processed_pages_recordUid` ON `processed_pages` (`recordUid`)");
                // Allows at most one row per (recordUid, index) pair, so inserting a second page
                // with index 0 for the same recordUid violates the constraint. The column index is
                // backquoted because INDEX is an SQL keyword.
                supportSQLiteDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_processed_pages_recordUid_index` ON `processed_pages` (`recordUid`, `index`)");
                // Lets queries that filter on synced use an index instead of scanning the whole
                // table.
                supportSQLiteDatabase.execSQL("CREATE INDEX IF NOT EXISTS `index_processed_pages_synced` ON `processed_pages` (`synced`)");
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `pending_record_file` (`path` TEXT NOT NULL, `recordId` INTEGER NOT NULL, `uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `pending_record_text` (`text` TEXT NOT NULL, `title` TEXT, `recordId` INTEGER NOT NULL, `uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `pending_record_web_import` (`text` TEXT NOT NULL, `title` TEXT NOT NULL, `url` TEXT NOT NULL, `recordId` INTEGER NOT NULL, `uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `previewUrl` TEXT)");
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `audio_cache` (`text` TEXT NOT NULL, `audioStream` TEXT NOT NULL, `voiceName` TEXT NOT NULL, `speechMarksJSON` TEXT NOT NULL, `uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `drip_event` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `properties` TEXT, `email` TEXT, `sessionId` TEXT)");
                // room_master_table is not one of the eight entity tables, so dropAllTables leaves
                // it in place.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The fixed id 42 combined with INSERT OR REPLACE keeps exactly one row. The
                // stored string is the same identity hash passed to RoomOpenHelper after this
                // delegate. If the two differ on a later open, Room treats the schema as changed.
                supportSQLiteDatabase.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8d9d827eb89a8ab519a844acbd6bafba')");
            }

            // Runs when Room falls back to destructive recreation. RoomOpenHelper follows it with
            // createAllTables, so every table created there must also be dropped here.
            @Override
            public void dropAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `pending_records`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `pending_record_images`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `processed_pages`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `pending_record_file`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `pending_record_text`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `pending_record_web_import`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `audio_cache`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `drip_event`");
                if (LocalDatabase_Impl.this.mCallbacks != null) {
                    Iterator it = LocalDatabase_Impl.this.mCallbacks.iterator();
                    while (it.hasNext()) {
                        Objects.requireNonNull((RoomDatabase.Callback) it.next());
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase supportSQLiteDatabase) {
                if (LocalDatabase_Impl.this.mCallbacks != null) {
                    Iterator it = LocalDatabase_Impl.this.mCallbacks.iterator();
                    while (it.hasNext()) {
                        Objects.requireNonNull((RoomDatabase.Callback) it.next());
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase supportSQLiteDatabase) {
                // mDatabase must be set before internalInitInvalidationTracker, which prepares the
                // tracker on this same connection. User callbacks run last, so they see a fully
                // wired database.
                LocalDatabase_Impl.this.mDatabase = supportSQLiteDatabase;
                LocalDatabase_Impl.this.internalInitInvalidationTracker(supportSQLiteDatabase);
                if (LocalDatabase_Impl.this.mCallbacks != null) {
                    Iterator it = LocalDatabase_Impl.this.mCallbacks.iterator();
                    // Callbacks are invoked in list order, each receiving the raw SQLite handle.
                    while (it.hasNext()) {
                        ((RoomDatabase.Callback) it.next()).onOpen(supportSQLiteDatabase);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase supportSQLiteDatabase) {
                // The whole step is delegated to DBUtil.dropFtsSyncTriggers; onPostMigrate() below does nothing.
                DBUtil.dropFtsSyncTriggers(supportSQLiteDatabase);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase supportSQLiteDatabase) {
            }

            // Compares each table's expected schema with the one found in the database.
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Column arguments are: name, SQL type, NOT NULL flag, position in the primary key
                // (0 when not part of it), default value as SQL text, and the source of the
                // definition. Here uid has position 1, so it is the sole key column.
                HashMap hashMap = new HashMap(3);
                hashMap.put("recordType", new TableInfo.Column("recordType", "TEXT", true, 0, null, 1));
                hashMap.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, 1));
                hashMap.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
                // The two empty sets are the expected foreign keys and indices. TableInfo.read
                // builds the same description from the live table so that the two can be compared.
                TableInfo tableInfo = new TableInfo("pending_records", hashMap, new HashSet(0), new HashSet(0));
                TableInfo read = TableInfo.read(supportSQLiteDatabase, "pending_records");
                // Checks run table by table and stop at the first mismatch, so the message names
                // only that table. Its Expected/Found text prints both descriptions side by side.
                if (!tableInfo.equals(read)) {
                    return new RoomOpenHelper.ValidationResult(false, "pending_records(com.belmerix.speechify2.localDatabase.PendingRecord).\n Expected:\n" + tableInfo + "\n Found:\n" + read);
                }
                // Each map's initial capacity follows its table's column count, 13 here.
                HashMap hashMap2 = new HashMap(13);
                hashMap2.put("path", new TableInfo.Column("path", "TEXT", true, 0, null, 1));
                hashMap2.put("recordId", new TableInfo.Column("recordId", "INTEGER", true, 0, null, 1));
                hashMap2.put("index", new TableInfo.Column("index", "INTEGER", true, 0, null, 1));
                hashMap2.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, 1));
                hashMap2.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
                hashMap2.put("boundaryPoint1x", new TableInfo.Column("boundaryPoint1x", "REAL", false, 0, null, 1));
                hashMap2.put("boundaryPoint1y", new TableInfo.Column("boundaryPoint1y", "REAL", false, 0, null, 1));
                hashMap2.put("boundaryPoint2x", new TableInfo.Column("boundaryPoint2x", "REAL", false, 0, null, 1));
                hashMap2.put("boundaryPoint2y", new TableInfo.Column("boundaryPoint2y", "REAL", false, 0, null, 1));
                hashMap2.put("boundaryPoint3x", new TableInfo.Column("boundaryPoint3x", "REAL", false, 0, null, 1));
                hashMap2.put("boundaryPoint3y", new TableInfo.Column("boundaryPoint3y", "REAL", false, 0, null, 1));
                hashMap2.put("boundaryPoint4x", new TableInfo.Column("boundaryPoint4x", "REAL", false, 0, null, 1));
                hashMap2.put("boundaryPoint4y", new TableInfo.Column("boundaryPoint4y", "REAL", false, 0, null, 1));
                TableInfo tableInfo2 = new TableInfo("pending_record_images", hashMap2, new HashSet(0), new HashSet(0));
                TableInfo read2 = TableInfo.read(supportSQLiteDatabase, "pending_record_images");
                if (!tableInfo2.equals(read2)) {
                    return new RoomOpenHelper.ValidationResult(false, "pending_record_images(com.belmerix.speechify2.localDatabase.PendingRecordImage).\n Expected:\n" + tableInfo2 + "\n Found:\n" + read2);
                }
                HashMap hashMap3 = new HashMap(8);
                hashMap3.put("uid", new TableInfo.Column("uid", "TEXT", true, 1, null, 1));
                hashMap3.put("recordUid", new TableInfo.Column("recordUid", "TEXT", true, 0, null, 1));
                hashMap3.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, 1));
                hashMap3.put("index", new TableInfo.Column("index", "INTEGER", true, 0, null, 1));
                hashMap3.put("imagePath", new TableInfo.Column("imagePath", "TEXT", false, 0, null, 1));
                hashMap3.put("storagePath", new TableInfo.Column("storagePath", "TEXT", false, 0, null, 1));
                hashMap3.put("parsedText", new TableInfo.Column("parsedText", "TEXT", false, 0, null, 1));
                // The default is given as the SQL text "1", mirroring DEFAULT 1 in
                // createAllTables.
                hashMap3.put("synced", new TableInfo.Column("synced", "INTEGER", true, 0, "1", 1));
                // Each index entry gives a name, a uniqueness flag, its columns and their sort
                // orders. Only recordUid_index is unique, matching the CREATE UNIQUE INDEX
                // statement in createAllTables.
                HashSet<TableInfo.Index> indices3 = new HashSet<>(3);
                indices3.add(new TableInfo.Index("index_processed_pages_recordUid", false, Arrays.asList("recordUid"), Arrays.asList("ASC")));
                indices3.add(new TableInfo.Index("index_processed_pages_recordUid_index", true, Arrays.asList("recordUid", "index"), Arrays.asList("ASC", "ASC")));
                indices3.add(new TableInfo.Index("index_processed_pages_synced", false, Arrays.asList("synced"), Arrays.asList("ASC")));
                // processed_pages is the only table validated with a non-empty index set.
                TableInfo tableInfo3 = new TableInfo("processed_pages", hashMap3, new HashSet(0), indices3);
                TableInfo read3 = TableInfo.read(supportSQLiteDatabase, "processed_pages");
                if (!tableInfo3.equals(read3)) {
                    return new RoomOpenHelper.ValidationResult(false, "processed_pages(com.belmerix.speechify2.localDatabase.ProcessedPage).\n Expected:\n" + tableInfo3 + "\n Found:\n" + read3);
                }
                HashMap hashMap4 = new HashMap(3);
                hashMap4.put("path", new TableInfo.Column("path", "TEXT", true, 0, null, 1));
                hashMap4.put("recordId", new TableInfo.Column("recordId", "INTEGER", true, 0, null, 1));
                hashMap4.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
                TableInfo tableInfo4 = new TableInfo("pending_record_file", hashMap4, new HashSet(0), new HashSet(0));
                TableInfo read4 = TableInfo.read(supportSQLiteDatabase, "pending_record_file");
                if (!tableInfo4.equals(read4)) {
                    return new RoomOpenHelper.ValidationResult(false, "pending_record_file(com.belmerix.speechify2.localDatabase.PendingRecordFile).\n Expected:\n" + tableInfo4 + "\n Found:\n" + read4);
                }
                HashMap hashMap5 = new HashMap(4);
                hashMap5.put("text", new TableInfo.Column("text", "TEXT", true, 0, null, 1));
                hashMap5.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
                hashMap5.put("recordId", new TableInfo.Column("recordId", "INTEGER", true, 0, null, 1));
                hashMap5.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
                TableInfo tableInfo5 = new TableInfo("pending_record_text", hashMap5, new HashSet(0), new HashSet(0));
                TableInfo read5 = TableInfo.read(supportSQLiteDatabase, "pending_record_text");
                if (!tableInfo5.equals(read5)) {
                    return new RoomOpenHelper.ValidationResult(false, "pending_record_text(com.belmerix.speechify2.localDatabase.PendingRecordText).\n Expected:\n" + tableInfo5 + "\n Found:\n" + read5);
                }
                HashMap hashMap6 = new HashMap(6);
                hashMap6.put("text", new TableInfo.Column("text", "TEXT", true, 0, null, 1));
                // title is NOT NULL here, whereas pending_record_text allows a null title.
                hashMap6.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
                hashMap6.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, 1));
                hashMap6.put("recordId", new TableInfo.Column("recordId", "INTEGER", true, 0, null, 1));
                hashMap6.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
                hashMap6.put("previewUrl", new TableInfo.Column("previewUrl", "TEXT", false, 0, null, 1));
                TableInfo tableInfo6 = new TableInfo("pending_record_web_import", hashMap6, new HashSet(0), new HashSet(0));
                TableInfo read6 = TableInfo.read(supportSQLiteDatabase, "pending_record_web_import");
                if (!tableInfo6.equals(read6)) {
                    // The message names PendingRecordZenveZo as the entity for
                    // pending_record_web_import. This text only feeds the error report.
                    return new RoomOpenHelper.ValidationResult(false, "pending_record_web_import(com.belmerix.speechify2.localDatabase.PendingRecordZenveZo).\n Expected:\n" + tableInfo6 + "\n Found:\n" + read6);
                }
                HashMap hashMap7 = new HashMap(5);
                hashMap7.put("text", new TableInfo.Column("text", "TEXT", true, 0, null, 1));
                hashMap7.put("audioStream", new TableInfo.Column("audioStream", "TEXT", true, 0, null, 1));
                hashMap7.put("voiceName", new TableInfo.Column("voiceName", "TEXT", true, 0, null, 1));
                hashMap7.put("speechMarksJSON", new TableInfo.Column("speechMarksJSON", "TEXT", true, 0, null, 1));
                hashMap7.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
                TableInfo tableInfo7 = new TableInfo("audio_cache", hashMap7, new HashSet(0), new HashSet(0));
                TableInfo read7 = TableInfo.read(supportSQLiteDatabase, "audio_cache");
                if (!tableInfo7.equals(read7)) {
                    return new RoomOpenHelper.ValidationResult(false, "audio_cache(com.belmerix.speechify2.localDatabase.AudioCache).\n Expected:\n" + tableInfo7 + "\n Found:\n" + read7);
                }
                HashMap hashMap8 = new HashMap(5);
                hashMap8.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
                hashMap8.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                hashMap8.put("properties", new TableInfo.Column("properties", "TEXT", false, 0, null, 1));
                hashMap8.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, 1));
                hashMap8.put("sessionId", new TableInfo.Column("sessionId", "TEXT", false, 0, null, 1));
                TableInfo tableInfo8 = new TableInfo("drip_event", hashMap8, new HashSet(0), new HashSet(0));
                TableInfo read8 = TableInfo.read(supportSQLiteDatabase, "drip_event");
                // The last check is inverted: reaching success here means all eight tables
                // matched. This is the only path that returns a valid result, and it carries no
                // message.
                if (tableInfo8.equals(read8)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                return new RoomOpenHelper.ValidationResult(false, "drip_event(com.belmerix.speechify2.localDatabase.DripEvent).\n Expected:\n" + tableInfo8 + "\n Found:\n" + read8);
            }
        }, "8d9d827eb89a8ab519a844acbd6bafba", "b97c0575f411c41befc054420fee7b09");
        // The factory from the configuration builds the actual SQLite helper and drives
        // roomOpenHelper as its callback. A null context is rejected with IllegalArgumentException
        // before any helper is built.
        Context context = databaseConfiguration.context;
        String name = databaseConfiguration.name;
        if (context != null) {
            return databaseConfiguration.sqliteOpenHelperFactory.create(new SupportSQLiteOpenHelper.Configuration(context, name, roomOpenHelper, false, false));
        }
        throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }

    @Override
    public void clearAllTables() {
        // Empties every table but keeps the schema. The false flag tells Room there are no foreign
        // keys to handle around the deletes, which fits the empty foreign-key sets in
        // onValidateSchema.
        performClear(false, "pending_records", "pending_record_images", "processed_pages", "pending_record_file", "pending_record_text", "pending_record_web_import", "audio_cache", "drip_event");
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> map) {
        // No auto-migrations are declared, so the spec map is ignored and an empty list is
        // returned.
        return Arrays.asList(new Migration[0]);
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // A fresh empty set is returned because no auto-migration needs a spec class.
        return new HashSet();
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Every DAO interface maps to an empty list, meaning none of them needs a type converter.
        // The keys are the interface types that the getters below return.
        HashMap hashMap = new HashMap();
        hashMap.put(PendingRecordDao.class, Collections.emptyList());
        hashMap.put(app.localdb.PendingRecordImageDao.class, Collections.emptyList());
        hashMap.put(app.localdb.ProcessedPageDao.class, Collections.emptyList());
        hashMap.put(app.localdb.PendingRecordFileDao.class, Collections.emptyList());
        hashMap.put(app.localdb.PendingRecordTextDao.class, Collections.emptyList());
        hashMap.put(AudioCacheStore.class, Collections.emptyList());
        hashMap.put(app.localdb.PendingRecordZenveZoDao.class, Collections.emptyList());
        hashMap.put(DripEventDao.class, Collections.emptyList());
        return hashMap;
    }

    // Each DAO is created lazily, at most once, under the database lock.
    @Override
    public AudioCacheStore getAudioCacheDao() {
        // The fast path returns the cached instance without locking. Inside the lock the field is
        // checked again so that two racing threads cannot build two instances. The local copy
        // taken under the lock is what gets returned.
        AudioCacheStore audioCacheStore;
        if (this._audioCacheStore != null) {
            return this._audioCacheStore;
        }
        synchronized (this) {
            if (this._audioCacheStore == null) {
                this._audioCacheStore = new AudioCacheDaoImpl(this);
            }
            audioCacheStore = this._audioCacheStore;
        }
        return audioCacheStore;
    }

    @Override
    public DripEventDao getDripEventDao() {
        // Same pattern as getAudioCacheDao: the first call builds a DripEventDaoImpl, and every
        // later call returns that object.
        DripEventDao dripEventDao;
        if (this._dripEventDao != null) {
            return this._dripEventDao;
        }
        synchronized (this) {
            if (this._dripEventDao == null) {
                this._dripEventDao = new DripEventDaoImpl(this);
            }
            dripEventDao = this._dripEventDao;
        }
        return dripEventDao;
    }

    @Override
    public PendingRecordDao getPendingRecordItemsDao() {
        PendingRecordDao pendingRecordDao;
        if (this._pendingRecordItemDao != null) {
            return this._pendingRecordItemDao;
        }
        synchronized (this) {
            if (this._pendingRecordItemDao == null) {
                // The implementation class is PendingRecordItemDaoImpl, while the interface and
                // the getter use the PendingRecordDao and PendingRecordItems names.
                this._pendingRecordItemDao = new PendingRecordItemDaoImpl(this);
            }
            pendingRecordDao = this._pendingRecordItemDao;
        }
        return pendingRecordDao;
    }

    @Override
    public app.localdb.PendingRecordFileDao getPendingRecordFileDao() {
        app.localdb.PendingRecordFileDao pendingRecordFileDao;
        if (this._pendingRecordFileDao != null) {
            return this._pendingRecordFileDao;
        }
        synchronized (this) {
            if (this._pendingRecordFileDao == null) {
                // The implementation class shares the simple name PendingRecordFileDao with the
                // interface it is stored as, so it is written with its full package.
                this._pendingRecordFileDao = new com.belmerix.speechify2.localDatabase.PendingRecordFileDao(this);
            }
            pendingRecordFileDao = this._pendingRecordFileDao;
        }
        return pendingRecordFileDao;
    }

    @Override
    public app.localdb.PendingRecordImageDao getPendingRecordImageDao() {
        app.localdb.PendingRecordImageDao pendingRecordImageDao;
        if (this._pendingRecordImageDao != null) {
            return this._pendingRecordImageDao;
        }
        synchronized (this) {
            if (this._pendingRecordImageDao == null) {
                this._pendingRecordImageDao = new com.belmerix.speechify2.localDatabase.PendingRecordImageDao(this);
            }
            pendingRecordImageDao = this._pendingRecordImageDao;
        }
        return pendingRecordImageDao;
    }

    @Override
    public app.localdb.PendingRecordTextDao getPendingRecordTextDao() {
        app.localdb.PendingRecordTextDao pendingRecordTextDao;
        if (this._pendingRecordTextDao != null) {
            return this._pendingRecordTextDao;
        }
        synchronized (this) {
            if (this._pendingRecordTextDao == null) {
                this._pendingRecordTextDao = new com.belmerix.speechify2.localDatabase.PendingRecordTextDao(this);
            }
            pendingRecordTextDao = this._pendingRecordTextDao;
        }
        return pendingRecordTextDao;
    }

    @Override
    public app.localdb.PendingRecordZenveZoDao getPendingRecordZenveZoDao() {
        app.localdb.PendingRecordZenveZoDao pendingRecordZenveZoDao;
        if (this._pendingRecordZenveZoDao != null) {
            return this._pendingRecordZenveZoDao;
        }
        synchronized (this) {
            if (this._pendingRecordZenveZoDao == null) {
                // The same-name pattern applies here: this implementation of
                // app.localdb.PendingRecordZenveZoDao serves the pending_record_web_import table.
                this._pendingRecordZenveZoDao = new com.belmerix.speechify2.localDatabase.PendingRecordZenveZoDao(this);
            }
            pendingRecordZenveZoDao = this._pendingRecordZenveZoDao;
        }
        return pendingRecordZenveZoDao;
    }

    @Override
    public app.localdb.ProcessedPageDao getProcessedPageDao() {
        app.localdb.ProcessedPageDao processedPageDao;
        if (this._processedPageDao != null) {
            return this._processedPageDao;
        }
        synchronized (this) {
            if (this._processedPageDao == null) {
                // Any later call returns this same object, so all callers share one
                // ProcessedPageDao per database instance.
                this._processedPageDao = new com.belmerix.speechify2.localDatabase.ProcessedPageDao(this);
            }
            processedPageDao = this._processedPageDao;
        }
        return processedPageDao;
    }
}
