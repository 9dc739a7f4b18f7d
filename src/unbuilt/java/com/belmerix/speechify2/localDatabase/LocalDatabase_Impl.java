package com.belmerix.speechify2.localDatabase;

import android.content.Context;

import b2.m_2;
import b2.r_2;

import app.localdb.AudioCacheStore;
import app.localdb.DripEventDao;
import app.localdb.PendingRecordDao;
import localdb.PendingRecordFileDao;
import localdb.PendingRecordImageDao;
import localdb.PendingRecordTextDao;
import localdb.PendingRecordWebImportDao;
import localdb.ProcessedPageDao;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Eight tables, each with its own lazily created DAO. The volatile DAO fields let the getters skip
 * locking once a DAO exists.
 */
public final class LocalDatabase_Impl extends LocalDatabase {
    /**
     * Volatile makes the unlocked null check in each getter see a DAO fully constructed by another
     * thread. Without it, a reader could get a reference to an object whose constructor has not
     * finished.
     */
    public volatile AudioCacheStore _audioCacheStore;
    public volatile DripEventDao _dripEventDao;
    public volatile PendingRecordDao _pendingRecordItemDao;
    public volatile PendingRecordFileDao _pendingRecordFileDao;
    public volatile PendingRecordImageDao _pendingRecordImageDao;
    public volatile PendingRecordTextDao _pendingRecordTextDao;
    public volatile PendingRecordWebImportDao _pendingRecordZenveZoDao;
    public volatile ProcessedPageDao _processedPageDao;

    @Override
    public m_2 d() {
        HashMap hashMap = new HashMap(0);
        HashMap hashMap2 = new HashMap(0);
        // The eight table names are listed in the same order as the CREATE TABLE statements in a()
        // and the checks in g(). A table added or renamed there needs the same change here.
        return new m_2(this, hashMap, hashMap2, "pendingRecordItems", "pendingRecordImage", "processedPages", "pendingRecordFile", "pendingRecordText", "pendingRecordZenveZo", "audioCache", "DripEvent");
    }

    @Override
    public e2.b_2 e(b2.h_2 databaseConfiguration) {
        r_2 roomOpenHelper = new r_2(databaseConfiguration, new r_2.a_2(17) {
            @Override
            public void a(e2.a_2 supportSQLiteDatabase) {
                // IF NOT EXISTS lets this run against a file where some tables already exist.
                // Every column here must match the expectations built in g(), or g() reports a
                // mismatch for that table.
                supportSQLiteDatabase.z("CREATE TABLE IF NOT EXISTS `pendingRecordItems` (`recordType` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                supportSQLiteDatabase.z("CREATE TABLE IF NOT EXISTS `pendingRecordImage` (`path` TEXT NOT NULL, `recordId` INTEGER NOT NULL, `index` INTEGER NOT NULL, `status` TEXT NOT NULL, `uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `boundaryPoint1x` REAL, `boundaryPoint1y` REAL, `boundaryPoint2x` REAL, `boundaryPoint2y` REAL, `boundaryPoint3x` REAL, `boundaryPoint3y` REAL, `boundaryPoint4x` REAL, `boundaryPoint4y` REAL)");
                // This table is keyed by a TEXT uid, unlike the others, which use an INTEGER
                // AUTOINCREMENT uid. The DEFAULT 1 on synced is also expected by g() as the string
                // "1".
                supportSQLiteDatabase.z("CREATE TABLE IF NOT EXISTS `processedPages` (`uid` TEXT NOT NULL, `recordUid` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, `index` INTEGER NOT NULL, `imagePath` TEXT, `storagePath` TEXT, `parsedText` TEXT, `synced` INTEGER NOT NULL DEFAULT 1, PRIMARY KEY(`uid`))");
                supportSQLiteDatabase.z("CREATE TABLE IF NOT EXISTS `pendingRecordFile` (`path` TEXT NOT NULL, `recordId` INTEGER NOT NULL, `uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                supportSQLiteDatabase.z("CREATE TABLE IF NOT EXISTS `pendingRecordText` (`text` TEXT NOT NULL, `title` TEXT, `recordId` INTEGER NOT NULL, `uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                supportSQLiteDatabase.z("CREATE TABLE IF NOT EXISTS `pendingRecordZenveZo` (`text` TEXT NOT NULL, `title` TEXT NOT NULL, `url` TEXT NOT NULL, `recordId` INTEGER NOT NULL, `uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `previewUrl` TEXT)");
                supportSQLiteDatabase.z("CREATE TABLE IF NOT EXISTS `audioCache` (`text` TEXT NOT NULL, `audioStream` TEXT NOT NULL, `voiceName` TEXT NOT NULL, `speechMarksJSON` TEXT NOT NULL, `uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                supportSQLiteDatabase.z("CREATE TABLE IF NOT EXISTS `DripEvent` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `properties` TEXT, `email` TEXT, `sessionId` TEXT)");
                supportSQLiteDatabase.z("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This identity hash string is the same one passed as the first hash argument at
                // the end of this constructor call. The two must be changed together.
                supportSQLiteDatabase.z("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8d9d827eb89a8ab519a844acbd6bafba')");
            }

            @Override
            public void b(e2.a_2 supportSQLiteDatabase) {
                // Drops the eight data tables. IF EXISTS keeps this from failing on a table that
                // is already gone, and room_master_table is left in place.
                supportSQLiteDatabase.z("DROP TABLE IF EXISTS `pendingRecordItems`");
                supportSQLiteDatabase.z("DROP TABLE IF EXISTS `pendingRecordImage`");
                supportSQLiteDatabase.z("DROP TABLE IF EXISTS `processedPages`");
                supportSQLiteDatabase.z("DROP TABLE IF EXISTS `pendingRecordFile`");
                supportSQLiteDatabase.z("DROP TABLE IF EXISTS `pendingRecordText`");
                supportSQLiteDatabase.z("DROP TABLE IF EXISTS `pendingRecordZenveZo`");
                supportSQLiteDatabase.z("DROP TABLE IF EXISTS `audioCache`");
                supportSQLiteDatabase.z("DROP TABLE IF EXISTS `DripEvent`");
                // Each entry in g is only checked for null here: a null entry throws
                // NullPointerException, and nothing else is called on the others.
                if (LocalDatabase_Impl.this.g != null) {
                    Iterator it = LocalDatabase_Impl.this.g.iterator();
                    while (it.hasNext()) {
                        Objects.requireNonNull((b2.q_2.b_2) it.next());
                    }
                }
            }

            @Override
            public void c(e2.a_2 supportSQLiteDatabase) {
                // Same null-only pass over g as in b(); no table is touched.
                if (LocalDatabase_Impl.this.g != null) {
                    Iterator it = LocalDatabase_Impl.this.g.iterator();
                    while (it.hasNext()) {
                        Objects.requireNonNull((b2.q_2.b_2) it.next());
                    }
                }
            }

            @Override
            public void d(e2.a_2 supportSQLiteDatabase) {
                // The assignment to field a comes before l() and before the callbacks in g, so all
                // of them run with a already holding this database.
                LocalDatabase_Impl.this.a = supportSQLiteDatabase;
                LocalDatabase_Impl.this.l(supportSQLiteDatabase);
                if (LocalDatabase_Impl.this.g != null) {
                    Iterator it = LocalDatabase_Impl.this.g.iterator();
                    while (it.hasNext()) {
                        ((b2.q_2.b_2) it.next()).a(supportSQLiteDatabase);
                    }
                }
            }

            @Override
            public void f(e2.a_2 supportSQLiteDatabase) {
                // The whole step is delegated to d2.c_2.a; e() below does nothing.
                d2.c_2.a(supportSQLiteDatabase);
            }

            @Override
            public void e(e2.a_2 supportSQLiteDatabase) {
            }

            // Compares each table's expected schema with the one found in the database.
            @Override
            public r_2.b_2 g(e2.a_2 supportSQLiteDatabase) {
                // Initial map capacities equal each table's column count. The arguments mirror the
                // SQL in a(): the boolean is true exactly for NOT NULL columns, the int is 1 only
                // on the PRIMARY KEY column, and a default string is given only for synced.
                HashMap hashMap = new HashMap(3);
                hashMap.put("recordType", new d2.f_2.a_2("recordType", "TEXT", true, 0, null, 1));
                hashMap.put("createdAt", new d2.f_2.a_2("createdAt", "INTEGER", true, 0, null, 1));
                hashMap.put("uid", new d2.f_2.a_2("uid", "INTEGER", true, 1, null, 1));
                d2.f_2 tableInfo = new d2.f_2("pendingRecordItems", hashMap, new HashSet(0), new HashSet(0));
                d2.f_2 read = d2.f_2.a(supportSQLiteDatabase, "pendingRecordItems");
                // Checking stops at the first table that differs. The failure message names the
                // table and shows the expected and found descriptions.
                if (!tableInfo.equals(read)) {
                    return new r_2.b_2(false, "pendingRecordItems(com.belmerix.speechify2.localDatabase.PendingRecord).\n Expected:\n" + tableInfo + "\n Found:\n" + read);
                }
                // 13 columns: 5 required ones plus 8 nullable REAL coordinates (4 boundary points
                // × x and y).
                HashMap hashMap2 = new HashMap(13);
                hashMap2.put("path", new d2.f_2.a_2("path", "TEXT", true, 0, null, 1));
                hashMap2.put("recordId", new d2.f_2.a_2("recordId", "INTEGER", true, 0, null, 1));
                hashMap2.put("index", new d2.f_2.a_2("index", "INTEGER", true, 0, null, 1));
                hashMap2.put("status", new d2.f_2.a_2("status", "TEXT", true, 0, null, 1));
                hashMap2.put("uid", new d2.f_2.a_2("uid", "INTEGER", true, 1, null, 1));
                hashMap2.put("boundaryPoint1x", new d2.f_2.a_2("boundaryPoint1x", "REAL", false, 0, null, 1));
                hashMap2.put("boundaryPoint1y", new d2.f_2.a_2("boundaryPoint1y", "REAL", false, 0, null, 1));
                hashMap2.put("boundaryPoint2x", new d2.f_2.a_2("boundaryPoint2x", "REAL", false, 0, null, 1));
                hashMap2.put("boundaryPoint2y", new d2.f_2.a_2("boundaryPoint2y", "REAL", false, 0, null, 1));
                hashMap2.put("boundaryPoint3x", new d2.f_2.a_2("boundaryPoint3x", "REAL", false, 0, null, 1));
                hashMap2.put("boundaryPoint3y", new d2.f_2.a_2("boundaryPoint3y", "REAL", false, 0, null, 1));
                hashMap2.put("boundaryPoint4x", new d2.f_2.a_2("boundaryPoint4x", "REAL", false, 0, null, 1));
                hashMap2.put("boundaryPoint4y", new d2.f_2.a_2("boundaryPoint4y", "REAL", false, 0, null, 1));
                d2.f_2 tableInfo2 = new d2.f_2("pendingRecordImage", hashMap2, new HashSet(0), new HashSet(0));
                d2.f_2 read2 = d2.f_2.a(supportSQLiteDatabase, "pendingRecordImage");
                if (!tableInfo2.equals(read2)) {
                    return new r_2.b_2(false, "pendingRecordImage(com.belmerix.speechify2.localDatabase.PendingRecordImage).\n Expected:\n" + tableInfo2 + "\n Found:\n" + read2);
                }
                HashMap hashMap3 = new HashMap(8);
                // uid is TEXT here, matching the TEXT primary key in a(). An INTEGER description
                // would fail against a table built from that SQL.
                hashMap3.put("uid", new d2.f_2.a_2("uid", "TEXT", true, 1, null, 1));
                hashMap3.put("recordUid", new d2.f_2.a_2("recordUid", "TEXT", true, 0, null, 1));
                hashMap3.put("updatedAt", new d2.f_2.a_2("updatedAt", "INTEGER", true, 0, null, 1));
                hashMap3.put("index", new d2.f_2.a_2("index", "INTEGER", true, 0, null, 1));
                hashMap3.put("imagePath", new d2.f_2.a_2("imagePath", "TEXT", false, 0, null, 1));
                hashMap3.put("storagePath", new d2.f_2.a_2("storagePath", "TEXT", false, 0, null, 1));
                hashMap3.put("parsedText", new d2.f_2.a_2("parsedText", "TEXT", false, 0, null, 1));
                // "1" must match DEFAULT 1 in the processedPages CREATE statement, or this table
                // fails the comparison.
                hashMap3.put("synced", new d2.f_2.a_2("synced", "INTEGER", true, 0, "1", 1));
                d2.f_2 tableInfo3 = new d2.f_2("processedPages", hashMap3, new HashSet(0), new HashSet(0));
                d2.f_2 read3 = d2.f_2.a(supportSQLiteDatabase, "processedPages");
                if (!tableInfo3.equals(read3)) {
                    return new r_2.b_2(false, "processedPages(com.belmerix.speechify2.localDatabase.ProcessedPage).\n Expected:\n" + tableInfo3 + "\n Found:\n" + read3);
                }
                HashMap hashMap4 = new HashMap(3);
                hashMap4.put("path", new d2.f_2.a_2("path", "TEXT", true, 0, null, 1));
                hashMap4.put("recordId", new d2.f_2.a_2("recordId", "INTEGER", true, 0, null, 1));
                hashMap4.put("uid", new d2.f_2.a_2("uid", "INTEGER", true, 1, null, 1));
                d2.f_2 tableInfo4 = new d2.f_2("pendingRecordFile", hashMap4, new HashSet(0), new HashSet(0));
                d2.f_2 read4 = d2.f_2.a(supportSQLiteDatabase, "pendingRecordFile");
                if (!tableInfo4.equals(read4)) {
                    return new r_2.b_2(false, "pendingRecordFile(com.belmerix.speechify2.localDatabase.PendingRecordFile).\n Expected:\n" + tableInfo4 + "\n Found:\n" + read4);
                }
                HashMap hashMap5 = new HashMap(4);
                hashMap5.put("text", new d2.f_2.a_2("text", "TEXT", true, 0, null, 1));
                hashMap5.put("title", new d2.f_2.a_2("title", "TEXT", false, 0, null, 1));
                hashMap5.put("recordId", new d2.f_2.a_2("recordId", "INTEGER", true, 0, null, 1));
                hashMap5.put("uid", new d2.f_2.a_2("uid", "INTEGER", true, 1, null, 1));
                d2.f_2 tableInfo5 = new d2.f_2("pendingRecordText", hashMap5, new HashSet(0), new HashSet(0));
                d2.f_2 read5 = d2.f_2.a(supportSQLiteDatabase, "pendingRecordText");
                if (!tableInfo5.equals(read5)) {
                    return new r_2.b_2(false, "pendingRecordText(com.belmerix.speechify2.localDatabase.PendingRecordText).\n Expected:\n" + tableInfo5 + "\n Found:\n" + read5);
                }
                HashMap hashMap6 = new HashMap(6);
                hashMap6.put("text", new d2.f_2.a_2("text", "TEXT", true, 0, null, 1));
                hashMap6.put("title", new d2.f_2.a_2("title", "TEXT", true, 0, null, 1));
                hashMap6.put("url", new d2.f_2.a_2("url", "TEXT", true, 0, null, 1));
                hashMap6.put("recordId", new d2.f_2.a_2("recordId", "INTEGER", true, 0, null, 1));
                hashMap6.put("uid", new d2.f_2.a_2("uid", "INTEGER", true, 1, null, 1));
                hashMap6.put("previewUrl", new d2.f_2.a_2("previewUrl", "TEXT", false, 0, null, 1));
                d2.f_2 tableInfo6 = new d2.f_2("pendingRecordZenveZo", hashMap6, new HashSet(0), new HashSet(0));
                d2.f_2 read6 = d2.f_2.a(supportSQLiteDatabase, "pendingRecordZenveZo");
                if (!tableInfo6.equals(read6)) {
                    return new r_2.b_2(false, "pendingRecordZenveZo(com.belmerix.speechify2.localDatabase.PendingRecordZenveZo).\n Expected:\n" + tableInfo6 + "\n Found:\n" + read6);
                }
                HashMap hashMap7 = new HashMap(5);
                hashMap7.put("text", new d2.f_2.a_2("text", "TEXT", true, 0, null, 1));
                hashMap7.put("audioStream", new d2.f_2.a_2("audioStream", "TEXT", true, 0, null, 1));
                hashMap7.put("voiceName", new d2.f_2.a_2("voiceName", "TEXT", true, 0, null, 1));
                hashMap7.put("speechMarksJSON", new d2.f_2.a_2("speechMarksJSON", "TEXT", true, 0, null, 1));
                hashMap7.put("uid", new d2.f_2.a_2("uid", "INTEGER", true, 1, null, 1));
                d2.f_2 tableInfo7 = new d2.f_2("audioCache", hashMap7, new HashSet(0), new HashSet(0));
                d2.f_2 read7 = d2.f_2.a(supportSQLiteDatabase, "audioCache");
                if (!tableInfo7.equals(read7)) {
                    return new r_2.b_2(false, "audioCache(com.belmerix.speechify2.localDatabase.AudioCache).\n Expected:\n" + tableInfo7 + "\n Found:\n" + read7);
                }
                HashMap hashMap8 = new HashMap(5);
                hashMap8.put("uid", new d2.f_2.a_2("uid", "INTEGER", true, 1, null, 1));
                hashMap8.put("name", new d2.f_2.a_2("name", "TEXT", true, 0, null, 1));
                hashMap8.put("properties", new d2.f_2.a_2("properties", "TEXT", false, 0, null, 1));
                hashMap8.put("email", new d2.f_2.a_2("email", "TEXT", false, 0, null, 1));
                hashMap8.put("sessionId", new d2.f_2.a_2("sessionId", "TEXT", false, 0, null, 1));
                d2.f_2 tableInfo8 = new d2.f_2("DripEvent", hashMap8, new HashSet(0), new HashSet(0));
                d2.f_2 read8 = d2.f_2.a(supportSQLiteDatabase, "DripEvent");
                // The test is inverted for the last table, so the success result (true, null) is
                // reached only after all eight tables matched.
                if (tableInfo8.equals(read8)) {
                    return new r_2.b_2(true, null);
                }
                return new r_2.b_2(false, "DripEvent(com.belmerix.speechify2.localDatabase.DripEvent).\n Expected:\n" + tableInfo8 + "\n Found:\n" + read8);
            }
        }, "8d9d827eb89a8ab519a844acbd6bafba", "b97c0575f411c41befc054420fee7b09");
        Context context = databaseConfiguration.b;
        String name = databaseConfiguration.c;
        // Only the context is checked. The helper above is built first, so a null context fails
        // with IllegalArgumentException after that work. name is passed through unchecked.
        if (context != null) {
            return databaseConfiguration.a.a(new e2.b_2.b_3(context, name, roomOpenHelper, false));
        }
        throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }

    @Override
    public List<c2.b_2> f(Map<Class<? extends c2.a_2>, c2.a_2> map) {
        // Arrays.asList over an empty array gives a fixed-size empty list, so callers cannot add
        // to it.
        return Arrays.asList(new c2.b_2[0]);
    }

    @Override
    public Set<Class<? extends c2.a_2>> g() {
        // Unlike f(), this returns a new mutable set on each call.
        return new HashSet();
    }

    @Override
    public Map<Class<?>, List<Class<?>>> h() {
        // One entry per DAO type, each with an empty list. The keys are the same eight types
        // returned by the getters below.
        HashMap hashMap = new HashMap();
        hashMap.put(PendingRecordDao.class, Collections.emptyList());
        hashMap.put(PendingRecordImageDao.class, Collections.emptyList());
        hashMap.put(ProcessedPageDao.class, Collections.emptyList());
        hashMap.put(PendingRecordFileDao.class, Collections.emptyList());
        hashMap.put(PendingRecordTextDao.class, Collections.emptyList());
        hashMap.put(AudioCacheStore.class, Collections.emptyList());
        hashMap.put(PendingRecordWebImportDao.class, Collections.emptyList());
        hashMap.put(DripEventDao.class, Collections.emptyList());
        return hashMap;
    }

    // Each DAO is created lazily, at most once, under the database lock.
    @Override
    public AudioCacheStore getAudioCacheDao() {
        AudioCacheStore audioCacheStore;
        // Fast path with no lock once the DAO exists.
        if (this._audioCacheStore != null) {
            return this._audioCacheStore;
        }
        synchronized (this) {
            // Rechecked under the lock, so two threads arriving together never both construct a
            // DAO.
            if (this._audioCacheStore == null) {
                this._audioCacheStore = new AudioCacheDaoImpl(this);
            }
            // Read into a local while still holding the lock, so the return does not read the
            // volatile field again.
            audioCacheStore = this._audioCacheStore;
        }
        return audioCacheStore;
    }

    @Override
    public DripEventDao getDripEventDao() {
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
                this._pendingRecordItemDao = new PendingRecordItemDaoImpl(this);
            }
            pendingRecordDao = this._pendingRecordItemDao;
        }
        return pendingRecordDao;
    }

    @Override
    public PendingRecordFileDao getPendingRecordFileDao() {
        PendingRecordFileDao pendingRecordFileDao;
        if (this._pendingRecordFileDao != null) {
            return this._pendingRecordFileDao;
        }
        synchronized (this) {
            if (this._pendingRecordFileDao == null) {
                this._pendingRecordFileDao = new PendingRecordFileDaoImpl(this);
            }
            pendingRecordFileDao = this._pendingRecordFileDao;
        }
        return pendingRecordFileDao;
    }

    @Override
    public PendingRecordImageDao getPendingRecordImageDao() {
        PendingRecordImageDao pendingRecordImageDao;
        if (this._pendingRecordImageDao != null) {
            return this._pendingRecordImageDao;
        }
        synchronized (this) {
            if (this._pendingRecordImageDao == null) {
                this._pendingRecordImageDao = new PendingRecordImageDaoImpl(this);
            }
            pendingRecordImageDao = this._pendingRecordImageDao;
        }
        return pendingRecordImageDao;
    }

    @Override
    public PendingRecordTextDao getPendingRecordTextDao() {
        PendingRecordTextDao pendingRecordTextDao;
        if (this._pendingRecordTextDao != null) {
            return this._pendingRecordTextDao;
        }
        synchronized (this) {
            if (this._pendingRecordTextDao == null) {
                this._pendingRecordTextDao = new PendingRecordTextDaoImpl(this);
            }
            pendingRecordTextDao = this._pendingRecordTextDao;
        }
        return pendingRecordTextDao;
    }

    @Override
    public PendingRecordWebImportDao getPendingRecordZenveZoDao() {
        PendingRecordWebImportDao pendingRecordZenveZoDao;
        if (this._pendingRecordZenveZoDao != null) {
            return this._pendingRecordZenveZoDao;
        }
        synchronized (this) {
            if (this._pendingRecordZenveZoDao == null) {
                this._pendingRecordZenveZoDao = new PendingRecordZenveZoDaoImpl(this);
            }
            pendingRecordZenveZoDao = this._pendingRecordZenveZoDao;
        }
        return pendingRecordZenveZoDao;
    }

    @Override
    public ProcessedPageDao getProcessedPageDao() {
        ProcessedPageDao processedPageDao;
        if (this._processedPageDao != null) {
            return this._processedPageDao;
        }
        synchronized (this) {
            if (this._processedPageDao == null) {
                this._processedPageDao = new ProcessedPageDaoImpl(this);
            }
            processedPageDao = this._processedPageDao;
        }
        return processedPageDao;
    }
}
