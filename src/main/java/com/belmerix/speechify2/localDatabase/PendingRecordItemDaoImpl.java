/*
 * Implements PendingRecordDao as Room data access for the pending_records table and the four child
 * tables that hold images, a file, a text and a web import, each keyed by recordId. The
 * constructor builds three reusable write statements. Each coroutine method wraps its statement or
 * query in a Callable that CoroutinesRoom runs off the main thread inside a transaction. The three
 * read paths (getById, getAll, observeAll) share one two-pass shape: collect parent uids from the
 * cursor into LongSparseArrays, fill those arrays through the load helpers with one IN query per
 * child table, then rewind the cursor and build one PendingRecordWithAttachments per row.
 */
package com.belmerix.speechify2.localDatabase;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.belmerix.speechify2.models.Record;

import converters.Converters;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import app.localdb.PendingRecord;
import app.localdb.PendingRecordDao;
import app.localdb.PendingRecordFile;
import app.localdb.PendingRecordImage;
import app.localdb.PendingRecordText;
import app.localdb.PendingRecordZenveZo;
import app.localdb.PendingRecordWithAttachments;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

public final class PendingRecordItemDaoImpl implements PendingRecordDao {
    /**
     * Shared by the insert binder, the row readers and loadImages. The binder and loadImages only
     * null-check it and then convert inline, while the readers call toRecordType and toDate on it.
     */
    public final Converters converters = new Converters(4);
    public final RoomDatabase database;
    /**
     * Prepared INSERT for a single parent row; only insert uses it.
     */
    public final EntityInsertionAdapter<PendingRecord> insertAdapter;
    /**
     * Statement that deletes the pending_records row whose uid matches the entity's uid; update
     * acquires it directly.
     */
    public final EntityDeletionOrUpdateAdapter<PendingRecord> deleteAdapter;
    /**
     * Parameterless statement that empties pending_records. It is reused across calls through
     * acquire and release.
     */
    public final SharedSQLiteStatement deleteAllAdapter;

    public PendingRecordItemDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<PendingRecord>(database) {
            @Override
            public String createQuery() {
                // nullif turns a bound uid of 0 into NULL, so an entity with uid 0 is inserted
                // without an explicit key value, while uid 7 is inserted as 7. OR ABORT makes a
                // conflicting row fail the statement, and the failure propagates out of
                // insertAndReturnId.
                return "INSERT OR ABORT INTO `pending_records` (`recordType`,`createdAt`,`uid`) VALUES (?,?,nullif(?, 0))";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final PendingRecord entity) {
                final Converters converters = PendingRecordItemDaoImpl.this.converters;
                final Record.Type recordType = entity.recordType;
                Objects.requireNonNull(converters);
                Intrinsics.checkNotNullParameter(recordType, "type");
                // The type is stored as its enum constant name; toRecordType turns that string
                // back into a type when rows are read.
                final String name = recordType.name();
                if (name == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, name);
                }
                final Converters converters2 = PendingRecordItemDaoImpl.this.converters;
                final Date date = entity.createdAt;
                Objects.requireNonNull(converters2);
                final Long time;
                if (date == null) {
                    time = null;
                } else {
                    // Dates are stored as epoch milliseconds from getTime. A null date becomes a
                    // NULL column, not 0.
                    time = date.getTime();
                }
                if (time == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, time);
                }
                // Bound as a plain long; the nullif in the SQL handles the 0 case.
                statement.bindLong(3, entity.uid);
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<PendingRecord>(database) {
            @Override
            public String createQuery() {
                // Matches on uid only, so every other field of the passed entity is ignored.
                return "DELETE FROM `pending_records` WHERE `uid` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final PendingRecord entity) {
                statement.bindLong(1, entity.uid);
            }
        };
        this.deleteAllAdapter = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM pending_records";
            }
        };
    }

    /**
     * Removes every pending record in one transaction and completes with Unit. As with the other
     * Continuation-taking methods here, the returned Object is either the coroutine's result or
     * its suspension marker.
     */
    @Override
    public Object deleteAll(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(
                this.database,
                true,
                new Callable<Unit>() {
                    @Override
                    public Unit call() throws Exception {
                        // The statement is acquired before the transaction begins, so both exit
                        // paths below must release it. On failure the transaction ends without
                        // being marked successful, which rolls the delete back, and the original
                        // throwable is rethrown.
                        final SupportSQLiteStatement statement = deleteAllAdapter.acquire();
                        database.assertNotMainThread();
                        database.beginTransaction();
                        final Unit result;
                        try {
                            statement.executeUpdateDelete();
                            database.setTransactionSuccessful();
                            result = Unit.INSTANCE;
                        } catch (Throwable throwable) {
                            database.endTransaction();
                            deleteAllAdapter.release(statement);
                            throw throwable;
                        }
                        // Ending the transaction after setTransactionSuccessful commits the
                        // delete.
                        database.endTransaction();
                        // Release the shared statement.
                        deleteAllAdapter.release(statement);
                        return result;
                    }
                },
                continuation);
    }

    /**
     * Completes with the record whose uid matches, plus all its attachments, or with null when no
     * row matches.
     */
    @Override
    public Object getById(final long uid, Continuation<? super PendingRecordWithAttachments> continuation) {
        // The query is acquired outside the Callable and released in its inner finally, so each
        // getById call uses its query exactly once.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * from pending_records WHERE uid = ?", 1);
        query.bindLong(1, uid);
        // The CancellationSignal lets cancelling the coroutine abort the running query.
        return CoroutinesRoom.execute(
                this.database,
                true,
                new CancellationSignal(),
                new Callable<PendingRecordWithAttachments>() {
                    @Override
                    public PendingRecordWithAttachments call() throws Exception {
                        database.assertNotMainThread();
                        // The parent query and all four child loads run in one transaction, so
                        // they read the same state of the tables.
                        database.beginTransaction();
                        PendingRecordWithAttachments result = null;
                        try {
                            final Cursor cursor = DBUtil.query(database, query, true, null);
                            try {
                                final int recordTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "recordType");
                                final int createdAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "createdAt");
                                final int uidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uid");
                                // Keyed by parent uid. The capacity of 10 is only an initial
                                // sizing hint; the arrays grow as needed.
                                final androidx.collection.LongSparseArray<ArrayList<PendingRecordImage>> images = new androidx.collection.LongSparseArray<>(10);
                                final androidx.collection.LongSparseArray<PendingRecordFile> files = new androidx.collection.LongSparseArray<>(10);
                                final androidx.collection.LongSparseArray<PendingRecordText> texts = new androidx.collection.LongSparseArray<>(10);
                                final androidx.collection.LongSparseArray<PendingRecordZenveZo> webImports = new androidx.collection.LongSparseArray<>(10);
                                // The first pass only collects keys. Each uid gets an empty image
                                // list, so a record with no images still ends up with a list. The
                                // other three arrays get a null placeholder so each loader knows
                                // which recordIds to query, and the value stays null where no
                                // child row exists.
                                while (cursor.moveToNext()) {
                                    final long recordId = cursor.getLong(uidIndex);
                                    // Guards against duplicate uids so an existing list is not
                                    // replaced by a fresh one.
                                    if (images.get(recordId) == null) {
                                        images.put(recordId, new ArrayList<PendingRecordImage>());
                                    }
                                    files.put(cursor.getLong(uidIndex), null);
                                    texts.put(cursor.getLong(uidIndex), null);
                                    webImports.put(cursor.getLong(uidIndex), null);
                                }
                                // Rewinds to before the first row so the later moveToFirst or
                                // moveToNext reads the parent rows again after the loaders have
                                // run.
                                cursor.moveToPosition(-1);
                                // Each loader fills its array in place. The four loads touch
                                // separate tables and arrays, so their order among themselves does
                                // not affect the result.
                                PendingRecordItemDaoImpl.this.loadImages(images);
                                PendingRecordItemDaoImpl.this.loadFiles(files);
                                PendingRecordItemDaoImpl.this.loadTexts(texts);
                                PendingRecordItemDaoImpl.this.loadWebImports(webImports);
                                // Only the first row is used; with an empty cursor, result stays
                                // null.
                                if (cursor.moveToFirst()) {
                                    PendingRecord record;
                                    // A row whose three columns are all NULL yields a null record,
                                    // yet it still gets whatever attachments were loaded under its
                                    // uid.
                                    if (!cursor.isNull(recordTypeIndex) || !cursor.isNull(createdAtIndex) || !cursor.isNull(uidIndex)) {
                                        String typeName;
                                        if (cursor.isNull(recordTypeIndex)) {
                                            typeName = null;
                                        } else {
                                            typeName = cursor.getString(recordTypeIndex);
                                        }
                                        // toRecordType receives null when the recordType column is
                                        // NULL.
                                        final Record.Type type = PendingRecordItemDaoImpl.this.converters.toRecordType(typeName);
                                        Long createdAt = null;
                                        if (!cursor.isNull(createdAtIndex)) {
                                            createdAt = cursor.getLong(createdAtIndex);
                                        }
                                        // toDate receives null when createdAt is NULL; otherwise
                                        // it receives the stored milliseconds.
                                        final Date date = PendingRecordItemDaoImpl.this.converters.toDate(createdAt);
                                        record = new PendingRecord(type, date, cursor.getLong(uidIndex));
                                    } else {
                                        record = null;
                                    }
                                    // The fallback list covers a uid missing from the images
                                    // array. After the first pass every uid has a list, so this
                                    // lookup normally returns the filled one.
                                    ArrayList<PendingRecordImage> recordImages = images.get(cursor.getLong(uidIndex));
                                    if (recordImages == null) {
                                        recordImages = new ArrayList<PendingRecordImage>();
                                    }
                                    // files, texts and webImports give null for a record with no
                                    // matching child row, because only the placeholder was stored
                                    // for it.
                                    result = new PendingRecordWithAttachments(record, recordImages, files.get(cursor.getLong(uidIndex)), texts.get(cursor.getLong(uidIndex)), webImports.get(cursor.getLong(uidIndex)));
                                }
                                // Marked successful even though this is a read, so endTransaction
                                // commits instead of rolling back.
                                database.setTransactionSuccessful();
                            } finally {
                                cursor.close();
                                // Releasing returns the query to Room's pool, so it must not be
                                // touched after this line.
                                query.release();
                            }
                        } finally {
                            database.endTransaction();
                        }
                        return result;
                    }
                },
                continuation);
    }

    /**
     * Same two-pass read as getById but over every pending record, returning one entry per parent
     * row in cursor order. An empty table yields an empty list, and each loader returns at once on
     * its empty array.
     */
    @Override
    public Object getAll(Continuation<? super List<PendingRecordWithAttachments>> continuation) {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * from pending_records", 0);
        return CoroutinesRoom.execute(
                this.database,
                true,
                new CancellationSignal(),
                new Callable<List<PendingRecordWithAttachments>>() {
                    @Override
                    public List<PendingRecordWithAttachments> call() throws Exception {
                        database.assertNotMainThread();
                        database.beginTransaction();
                        final ArrayList<PendingRecordWithAttachments> list;
                        try {
                            final Cursor cursor = DBUtil.query(database, query, true, null);
                            try {
                                final int recordTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "recordType");
                                final int createdAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "createdAt");
                                final int uidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uid");
                                final androidx.collection.LongSparseArray<ArrayList<PendingRecordImage>> images = new androidx.collection.LongSparseArray<>(10);
                                final androidx.collection.LongSparseArray<PendingRecordFile> files = new androidx.collection.LongSparseArray<>(10);
                                final androidx.collection.LongSparseArray<PendingRecordText> texts = new androidx.collection.LongSparseArray<>(10);
                                final androidx.collection.LongSparseArray<PendingRecordZenveZo> webImports = new androidx.collection.LongSparseArray<>(10);
                                while (cursor.moveToNext()) {
                                    final long recordId = cursor.getLong(uidIndex);
                                    if (images.get(recordId) == null) {
                                        images.put(recordId, new ArrayList<PendingRecordImage>());
                                    }
                                    files.put(cursor.getLong(uidIndex), null);
                                    texts.put(cursor.getLong(uidIndex), null);
                                    webImports.put(cursor.getLong(uidIndex), null);
                                }
                                cursor.moveToPosition(-1);
                                PendingRecordItemDaoImpl.this.loadImages(images);
                                PendingRecordItemDaoImpl.this.loadFiles(files);
                                PendingRecordItemDaoImpl.this.loadTexts(texts);
                                PendingRecordItemDaoImpl.this.loadWebImports(webImports);
                                // Sized from the row count so the list does not grow while rows
                                // are added.
                                list = new ArrayList<>(cursor.getCount());
                                // After the rewind above, this loop visits every row once more to
                                // build the results.
                                while (cursor.moveToNext()) {
                                    PendingRecord record;
                                    if (!cursor.isNull(recordTypeIndex) || !cursor.isNull(createdAtIndex) || !cursor.isNull(uidIndex)) {
                                        String typeName;
                                        if (cursor.isNull(recordTypeIndex)) {
                                            typeName = null;
                                        } else {
                                            typeName = cursor.getString(recordTypeIndex);
                                        }
                                        final Record.Type type = PendingRecordItemDaoImpl.this.converters.toRecordType(typeName);
                                        Long createdAt = null;
                                        if (!cursor.isNull(createdAtIndex)) {
                                            createdAt = cursor.getLong(createdAtIndex);
                                        }
                                        final Date date = PendingRecordItemDaoImpl.this.converters.toDate(createdAt);
                                        record = new PendingRecord(type, date, cursor.getLong(uidIndex));
                                    } else {
                                        record = null;
                                    }
                                    ArrayList<PendingRecordImage> recordImages = images.get(cursor.getLong(uidIndex));
                                    if (recordImages == null) {
                                        recordImages = new ArrayList<PendingRecordImage>();
                                    }
                                    // Each entry combines the parent row with the attachments its
                                    // uid collected. Lists and child objects are looked up again
                                    // per row, so two rows with the same uid share the same image
                                    // list.
                                    list.add(new PendingRecordWithAttachments(record, recordImages, files.get(cursor.getLong(uidIndex)), texts.get(cursor.getLong(uidIndex)), webImports.get(cursor.getLong(uidIndex))));
                                }
                                database.setTransactionSuccessful();
                            } finally {
                                cursor.close();
                                query.release();
                            }
                        } finally {
                            database.endTransaction();
                        }
                        return list;
                    }
                },
                continuation);
    }

    /**
     * Inserts one parent row and completes with the row id from insertAndReturnId. No child rows
     * are written here.
     */
    @Override
    public Object insert(final PendingRecord pendingRecord, Continuation<? super Long> continuation) {
        return CoroutinesRoom.execute(
                this.database,
                true,
                new Callable<Long>() {
                    @Override
                    public Long call() throws Exception {
                        database.assertNotMainThread();
                        database.beginTransaction();
                        try {
                            // The id returned is the rowid SQLite reports for the new row. Callers
                            // that passed uid 0 rely on it to learn the key.
                            final long id = insertAdapter.insertAndReturnId(pendingRecord);
                            database.setTransactionSuccessful();
                            return id;
                        } finally {
                            database.endTransaction();
                        }
                    }
                },
                continuation);
    }

    /**
     * Completes with the number of parent rows. It completes with null only if the cursor has no
     * row or its first column is NULL.
     */
    @Override
    public Object count(Continuation<? super Integer> continuation) {
        // The statement binds no arguments, so the query is acquired with zero of them.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COUNT(*) from pending_records", 0);
        return CoroutinesRoom.execute(
                this.database,
                true,
                new CancellationSignal(),
                new Callable<Integer>() {
                    @Override
                    public Integer call() throws Exception {
                        database.assertNotMainThread();
                        database.beginTransaction();
                        Integer value = null;
                        try {
                            final Cursor cursor = DBUtil.query(database, query, false, null);
                            try {
                                // moveToFirst guards against an empty cursor before column 0 is
                                // read.
                                if (cursor.moveToFirst() && !cursor.isNull(0)) {
                                    value = cursor.getInt(0);
                                }
                                database.setTransactionSuccessful();
                            } finally {
                                cursor.close();
                                query.release();
                            }
                        } finally {
                            database.endTransaction();
                        }
                        return value;
                    }
                },
                continuation);
    }

    /**
     * Returns a Flow that runs the same two-pass read as getAll each time it is collected. It runs
     * the read again whenever Room reports a change to any of the listed tables.
     */
    @Override
    public Flow<List<PendingRecordWithAttachments>> observeAll() {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * from pending_records", 0);
        return CoroutinesRoom.createFlow(
                this.database,
                true,
                new String[]{"pending_record_images", "pending_record_file", "pending_record_text", "pending_record_web_import", "pending_records"},
                new Callable<List<PendingRecordWithAttachments>>() {
                    @Override
                    public List<PendingRecordWithAttachments> call() throws Exception {
                        database.assertNotMainThread();
                        database.beginTransaction();
                        final ArrayList<PendingRecordWithAttachments> list;
                        try {
                            // This finally closes only the cursor and keeps the query. The
                            // Callable may run many times over the Flow's life, so the bound query
                            // must stay valid across runs.
                            final Cursor cursor = DBUtil.query(database, query, true, null);
                            try {
                                final int recordTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "recordType");
                                final int createdAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "createdAt");
                                final int uidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uid");
                                final androidx.collection.LongSparseArray<ArrayList<PendingRecordImage>> images = new androidx.collection.LongSparseArray<>(10);
                                final androidx.collection.LongSparseArray<PendingRecordFile> files = new androidx.collection.LongSparseArray<>(10);
                                final androidx.collection.LongSparseArray<PendingRecordText> texts = new androidx.collection.LongSparseArray<>(10);
                                final androidx.collection.LongSparseArray<PendingRecordZenveZo> webImports = new androidx.collection.LongSparseArray<>(10);
                                while (cursor.moveToNext()) {
                                    final long recordId = cursor.getLong(uidIndex);
                                    if (images.get(recordId) == null) {
                                        images.put(recordId, new ArrayList<PendingRecordImage>());
                                    }
                                    files.put(cursor.getLong(uidIndex), null);
                                    texts.put(cursor.getLong(uidIndex), null);
                                    webImports.put(cursor.getLong(uidIndex), null);
                                }
                                cursor.moveToPosition(-1);
                                PendingRecordItemDaoImpl.this.loadImages(images);
                                PendingRecordItemDaoImpl.this.loadFiles(files);
                                PendingRecordItemDaoImpl.this.loadTexts(texts);
                                PendingRecordItemDaoImpl.this.loadWebImports(webImports);
                                list = new ArrayList<>(cursor.getCount());
                                while (cursor.moveToNext()) {
                                    PendingRecord record;
                                    if (!cursor.isNull(recordTypeIndex) || !cursor.isNull(createdAtIndex) || !cursor.isNull(uidIndex)) {
                                        String typeName;
                                        if (cursor.isNull(recordTypeIndex)) {
                                            typeName = null;
                                        } else {
                                            typeName = cursor.getString(recordTypeIndex);
                                        }
                                        final Record.Type type = PendingRecordItemDaoImpl.this.converters.toRecordType(typeName);
                                        Long createdAt = null;
                                        if (!cursor.isNull(createdAtIndex)) {
                                            createdAt = cursor.getLong(createdAtIndex);
                                        }
                                        final Date date = PendingRecordItemDaoImpl.this.converters.toDate(createdAt);
                                        record = new PendingRecord(type, date, cursor.getLong(uidIndex));
                                    } else {
                                        record = null;
                                    }
                                    ArrayList<PendingRecordImage> recordImages = images.get(cursor.getLong(uidIndex));
                                    if (recordImages == null) {
                                        recordImages = new ArrayList<PendingRecordImage>();
                                    }
                                    list.add(new PendingRecordWithAttachments(record, recordImages, files.get(cursor.getLong(uidIndex)), texts.get(cursor.getLong(uidIndex)), webImports.get(cursor.getLong(uidIndex))));
                                }
                                database.setTransactionSuccessful();
                            } finally {
                                cursor.close();
                            }
                        } finally {
                            database.endTransaction();
                        }
                        return list;
                    }

                    // The query is released only here, when the Callable object is finalized by
                    // the garbage collector.
                    @Override
                    public void finalize() {
                        query.release();
                    }
                });
    }

    /**
     * Runs deleteAdapter's statement for the entity's uid inside a transaction and completes with
     * the number of affected rows.
     */
    @Override
    public Object update(final PendingRecord pendingRecord, Continuation<? super Integer> continuation) {
        return CoroutinesRoom.execute(
                this.database,
                true,
                new Callable<Integer>() {
                    @Override
                    public Integer call() throws Exception {
                        database.assertNotMainThread();
                        database.beginTransaction();
                        try {
                            final EntityDeletionOrUpdateAdapter<PendingRecord> deleteAdapter = PendingRecordItemDaoImpl.this.deleteAdapter;
                            // The acquire and release pair follows deleteAll: the statement is
                            // released on the failure path before rethrowing, and again on the
                            // success path.
                            final SupportSQLiteStatement statement = deleteAdapter.acquire();
                            final int deleted;
                            try {
                                statement.bindLong(1, pendingRecord.uid);
                                deleted = statement.executeUpdateDelete();
                            } catch (Throwable throwable) {
                                deleteAdapter.release(statement);
                                throw throwable;
                            }
                            // Release the shared statement.
                            deleteAdapter.release(statement);
                            final int total = deleted + 0;
                            database.setTransactionSuccessful();
                            return total;
                        } finally {
                            database.endTransaction();
                        }
                    }
                },
                continuation);
    }

    /**
     * Sets each key of files to the matching pending_record_file row, leaving null where none
     * exists. Callers pass keys with null placeholder values.
     */
    public final void loadFiles(final androidx.collection.LongSparseArray<PendingRecordFile> files) {
        // An empty array issues no query; getAll and observeAll reach this on an empty table.
        if (files.isEmpty()) {
            return;
        }
        // Large key sets are loaded in batches of 999 bound parameters.
        if (files.size() > 999) {
            // With 2500 keys, the loop recurses on batches of 999, 999 and finally 502. Each batch
            // is a separate array, so putAll copies its filled values back into files after each
            // recursive call.
            androidx.collection.LongSparseArray<PendingRecordFile> batch = new androidx.collection.LongSparseArray<>(999);
            final int n = files.size();
            int index = 0;
            for (int i = 0; i < n; ++i) {
                batch.put(files.keyAt(i), null);
                if (++index == 999) {
                    this.loadFiles(batch);
                    files.putAll(batch);
                    batch = new androidx.collection.LongSparseArray<>(999);
                    index = 0;
                }
            }
            if (index > 0) {
                this.loadFiles(batch);
                files.putAll(batch);
            }
            return;
        }
        final StringBuilder sb = new StringBuilder();
        sb.append("SELECT `path`,`recordId`,`uid` FROM `pending_record_file` WHERE `recordId` IN (");
        final int count = files.size();
        androidx.room.util.StringUtil.appendPlaceholders(sb, count);
        sb.append(")");
        // The argument count equals the placeholder count, so every ? gets a bindLong below, in
        // key order starting at index 1.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sb.toString(), 0 + count);
        int argIndex = 1;
        for (int j = 0; j < files.size(); ++j) {
            query.bindLong(argIndex, files.keyAt(j));
            ++argIndex;
        }
        final Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            final int recordIdIndex = CursorUtil.getColumnIndex(cursor, "recordId");
            // If the result has no recordId column, nothing is filled and the placeholders stay
            // null; the finally still closes the cursor.
            if (recordIdIndex == -1) {
                return;
            }
            while (cursor.moveToNext()) {
                final long recordId = cursor.getLong(recordIdIndex);
                // Skips any row whose recordId was not requested.
                if (!files.containsKey(recordId)) {
                    continue;
                }
                // Positions 0 to 2 follow the SELECT order path, recordId, uid. If several file
                // rows share a recordId, each put replaces the previous one, so the last row read
                // wins.
                files.put(recordId, new PendingRecordFile(cursor.isNull(0) ? null : cursor.getString(0), cursor.getLong(1), cursor.getLong(2)));
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Appends each pending_record_images row to the list stored under its recordId. Unlike the
     * other loaders, it needs an existing list per key and adds to it rather than replacing
     * values.
     */
    public final void loadImages(final androidx.collection.LongSparseArray<ArrayList<PendingRecordImage>> images) {
        if (images.isEmpty()) {
            return;
        }
        // Large key sets are loaded in batches of 999 bound parameters.
        if (images.size() > 999) {
            androidx.collection.LongSparseArray<ArrayList<PendingRecordImage>> batch = new androidx.collection.LongSparseArray<>(999);
            final int n = images.size();
            int index = 0;
            for (int i = 0; i < n; ++i) {
                // The batch holds the same list objects as images, so rows added during the
                // recursive call are already visible through images. That is why no putAll
                // follows.
                batch.put(images.keyAt(i), images.valueAt(i));
                if (++index == 999) {
                    this.loadImages(batch);
                    batch = new androidx.collection.LongSparseArray<>(999);
                    index = 0;
                }
            }
            if (index > 0) {
                this.loadImages(batch);
            }
            return;
        }
        final StringBuilder sb = new StringBuilder();
        sb.append("SELECT `path`,`recordId`,`index`,`status`,`uid`,`boundaryPoint1x`,`boundaryPoint1y`,`boundaryPoint2x`,`boundaryPoint2y`,`boundaryPoint3x`,`boundaryPoint3y`,`boundaryPoint4x`,`boundaryPoint4y` FROM `pending_record_images` WHERE `recordId` IN (");
        final int count = images.size();
        androidx.room.util.StringUtil.appendPlaceholders(sb, count);
        sb.append(")");
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sb.toString(), 0 + count);
        int argIndex = 1;
        for (int j = 0; j < images.size(); ++j) {
            query.bindLong(argIndex, images.keyAt(j));
            ++argIndex;
        }
        final Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            // Without a recordId column the lists stay as they were, empty for records just
            // collected.
            final int recordIdIndex = CursorUtil.getColumnIndex(cursor, "recordId");
            if (recordIdIndex == -1) {
                return;
            }
            while (cursor.moveToNext()) {
                // Skips any row whose recordId has no list.
                final ArrayList<PendingRecordImage> recordImages = images.get(cursor.getLong(recordIdIndex));
                if (recordImages == null) {
                    continue;
                }
                final String path = cursor.isNull(0) ? null : cursor.getString(0);
                final long recordId = cursor.getLong(1);
                final int index = cursor.getInt(2);
                String statusName;
                if (cursor.isNull(3)) {
                    statusName = null;
                } else {
                    statusName = cursor.getString(3);
                }
                final Converters converters = this.converters;
                Objects.requireNonNull(converters);
                // A NULL status column makes this check throw, which ends the whole read.
                Intrinsics.checkNotNullParameter(statusName, "value");
                // valueOf also throws when the stored name matches no ImageStatus constant.
                final ImageStatus status = ImageStatus.valueOf(statusName);
                final long uid = cursor.getLong(4);
                // Each of the eight boundary coordinates maps a NULL column to a null Float rather
                // than 0, so a missing point can be told apart from a zero coordinate.
                Float point1x;
                if (cursor.isNull(5)) {
                    point1x = null;
                } else {
                    point1x = cursor.getFloat(5);
                }
                Float point1y;
                if (cursor.isNull(6)) {
                    point1y = null;
                } else {
                    point1y = cursor.getFloat(6);
                }
                Float point2x;
                if (cursor.isNull(7)) {
                    point2x = null;
                } else {
                    point2x = cursor.getFloat(7);
                }
                Float point2y;
                if (cursor.isNull(8)) {
                    point2y = null;
                } else {
                    point2y = cursor.getFloat(8);
                }
                Float point3x;
                if (cursor.isNull(9)) {
                    point3x = null;
                } else {
                    point3x = cursor.getFloat(9);
                }
                Float point3y;
                if (cursor.isNull(10)) {
                    point3y = null;
                } else {
                    point3y = cursor.getFloat(10);
                }
                Float point4x;
                if (cursor.isNull(11)) {
                    point4x = null;
                } else {
                    point4x = cursor.getFloat(11);
                }
                Float point4y;
                if (cursor.isNull(12)) {
                    point4y = null;
                } else {
                    point4y = cursor.getFloat(12);
                }
                // Images are appended in cursor order. The SQL has no ORDER BY, so list order
                // follows whatever order SQLite returns.
                recordImages.add(new PendingRecordImage(path, recordId, index, status, uid, point1x, point1y, point2x, point2y, point3x, point3y, point4x, point4y));
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Same shape as loadFiles for pending_record_text: one PendingRecordText or null per key, and
     * when several rows share a recordId the last one read wins.
     */
    public final void loadTexts(final androidx.collection.LongSparseArray<PendingRecordText> texts) {
        if (texts.isEmpty()) {
            return;
        }
        // Large key sets are loaded in batches of 999 bound parameters.
        if (texts.size() > 999) {
            androidx.collection.LongSparseArray<PendingRecordText> batch = new androidx.collection.LongSparseArray<>(999);
            final int n = texts.size();
            int index = 0;
            for (int i = 0; i < n; ++i) {
                // Placeholders again; putAll below copies each filled batch back into texts.
                batch.put(texts.keyAt(i), null);
                if (++index == 999) {
                    this.loadTexts(batch);
                    texts.putAll(batch);
                    batch = new androidx.collection.LongSparseArray<>(999);
                    index = 0;
                }
            }
            if (index > 0) {
                this.loadTexts(batch);
                texts.putAll(batch);
            }
            return;
        }
        final StringBuilder sb = new StringBuilder();
        sb.append("SELECT `text`,`title`,`recordId`,`uid` FROM `pending_record_text` WHERE `recordId` IN (");
        final int count = texts.size();
        androidx.room.util.StringUtil.appendPlaceholders(sb, count);
        sb.append(")");
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sb.toString(), 0 + count);
        int argIndex = 1;
        for (int j = 0; j < texts.size(); ++j) {
            query.bindLong(argIndex, texts.keyAt(j));
            ++argIndex;
        }
        final Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            final int recordIdIndex = CursorUtil.getColumnIndex(cursor, "recordId");
            if (recordIdIndex == -1) {
                return;
            }
            while (cursor.moveToNext()) {
                final long recordId = cursor.getLong(recordIdIndex);
                if (!texts.containsKey(recordId)) {
                    continue;
                }
                // Positions follow the SELECT order text, title, recordId, uid. Text and title may
                // be null.
                texts.put(recordId, new PendingRecordText(cursor.isNull(0) ? null : cursor.getString(0), cursor.isNull(1) ? null : cursor.getString(1), cursor.getLong(2), cursor.getLong(3)));
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Same shape as loadFiles for pending_record_web_import, building one PendingRecordZenveZo per
     * key, or leaving null.
     */
    public final void loadWebImports(final androidx.collection.LongSparseArray<PendingRecordZenveZo> webImports) {
        if (webImports.isEmpty()) {
            return;
        }
        // Large key sets are loaded in batches of 999 bound parameters.
        if (webImports.size() > 999) {
            androidx.collection.LongSparseArray<PendingRecordZenveZo> batch = new androidx.collection.LongSparseArray<>(999);
            final int n = webImports.size();
            int index = 0;
            for (int i = 0; i < n; ++i) {
                // For example, 1000 keys give one batch of 999 and a final batch of 1, each copied
                // back with putAll.
                batch.put(webImports.keyAt(i), null);
                if (++index == 999) {
                    this.loadWebImports(batch);
                    webImports.putAll(batch);
                    batch = new androidx.collection.LongSparseArray<>(999);
                    index = 0;
                }
            }
            if (index > 0) {
                this.loadWebImports(batch);
                webImports.putAll(batch);
            }
            return;
        }
        final StringBuilder sb = new StringBuilder();
        // The six selected columns fix the positions read below.
        sb.append("SELECT `text`,`title`,`url`,`recordId`,`uid`,`previewUrl` FROM `pending_record_web_import` WHERE `recordId` IN (");
        final int count = webImports.size();
        androidx.room.util.StringUtil.appendPlaceholders(sb, count);
        sb.append(")");
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sb.toString(), 0 + count);
        int argIndex = 1;
        for (int j = 0; j < webImports.size(); ++j) {
            query.bindLong(argIndex, webImports.keyAt(j));
            ++argIndex;
        }
        final Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            final int recordIdIndex = CursorUtil.getColumnIndex(cursor, "recordId");
            if (recordIdIndex == -1) {
                return;
            }
            while (cursor.moveToNext()) {
                final long recordId = cursor.getLong(recordIdIndex);
                if (!webImports.containsKey(recordId)) {
                    continue;
                }
                // Positions follow the SELECT order text, title, url, recordId, uid, previewUrl.
                // Only recordId and uid are read as plain longs without a NULL check.
                webImports.put(recordId, new PendingRecordZenveZo(cursor.isNull(0) ? null : cursor.getString(0), cursor.isNull(1) ? null : cursor.getString(1), cursor.isNull(2) ? null : cursor.getString(2), cursor.getLong(3), cursor.getLong(4), cursor.isNull(5) ? null : cursor.getString(5)));
            }
        } finally {
            cursor.close();
        }
    }
}
