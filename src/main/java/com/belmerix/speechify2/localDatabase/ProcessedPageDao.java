/*
 * Manages processed page rows in processed_pages through Room and tracks, per page, whether its
 * text has been synced. Pages enter through insert or insertAll, whose OR REPLACE statement
 * overwrites a conflicting row. updateParsedText clears the synced flag and markSynced sets it, so
 * getUnsynced returns the pages whose flag is still 0. observeByRecordUid emits a fresh list each
 * time the table changes, while getAll, deleteByRecordUid and updateImagePath read or edit rows
 * directly. Dates are stored as epoch milliseconds and turned back into Date through the shared
 * converters, and the flag is stored as 0 or 1.
 */
package com.belmerix.speechify2.localDatabase;

import android.database.Cursor;
import android.os.CancellationSignal;

import app.localdb.ProcessedPage;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import kotlin.Unit;

import kotlinx.coroutines.flow.Flow;

import kotlin.coroutines.Continuation;

import converters.Converters;

import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public final class ProcessedPageDao implements app.localdb.ProcessedPageDao {
   public final RoomDatabase db;

   public final EntityInsertionAdapter<ProcessedPage> insertionAdapter;

   /**
    * Converts stored epoch milliseconds back into Date on every read path. Writes do not use it
    * and call getTime directly.
    */
   public final Converters converters = new Converters(4);

   /**
    * Compiled once and reused; each use acquires the statement and releases it in finally.
    */
   public final SharedSQLiteStatement updateParsedTextStatement;

   public final SharedSQLiteStatement markSyncedStatement;

   public ProcessedPageDao(RoomDatabase __db) {
      db = __db;
      insertionAdapter = new EntityInsertionAdapter<ProcessedPage>(__db) {
         public String createQuery() {
            // Uses OR REPLACE (the DAO's conflict strategy): a page with the same uid, or the same
            // (recordUid, index), replaces the old row. uid is a caller-supplied string here, so
            // there is no nullif.
            return "INSERT OR REPLACE INTO `processed_pages` (`uid`,`recordUid`,`updatedAt`,`index`,`imagePath`,`storagePath`,`parsedText`,`synced`) VALUES (?,?,?,?,?,?,?,?)";
         }

         // Positions follow the column list of the query: uid 1, recordUid 2, updatedAt 3, index
         // 4, imagePath 5, storagePath 6, parsedText 7, synced 8. Every nullable string goes in as
         // NULL when it is null.
         public void bind(SupportSQLiteStatement statement, ProcessedPage entity) {
            if (entity.uid == null) {
               statement.bindNull(1);
            } else {
               statement.bindString(1, entity.uid);
            }
            if (entity.recordUid == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2, entity.recordUid);
            }
            // updatedAt is written as epoch milliseconds, so a Date 1,500 ms after the epoch binds
            // 1500, and a null date stays NULL.
            final Date __tmp = entity.updatedAt;

            final Long _tmp_1 = __tmp == null ? null : __tmp.getTime();
            if (_tmp_1 == null) {
               statement.bindNull(3);
            } else {
               statement.bindLong(3, _tmp_1);
            }
            // index is a primitive int and is bound as a number on every insert.
            statement.bindLong(4, entity.index);
            if (entity.imagePath == null) {
               statement.bindNull(5);
            } else {
               statement.bindString(5, entity.imagePath);
            }
            if (entity.storagePath == null) {
               statement.bindNull(6);
            } else {
               statement.bindString(6, entity.storagePath);
            }
            if (entity.parsedText == null) {
               statement.bindNull(7);
            } else {
               statement.bindString(7, entity.parsedText);
            }
            // The flag is stored as 1 for true and 0 for false, and the read paths below treat any
            // nonzero value as true.
            final int _tmp_2 = entity.synced ? 1 : 0;
            statement.bindLong(8, _tmp_2);
            }
        };
      // Changing a page's text also resets synced to 0. An edited page therefore appears in
      // getUnsynced again until markSynced is called for its uid.
      updateParsedTextStatement = new SharedSQLiteStatement(__db) {
         public String createQuery() {
            return "UPDATE processed_pages SET parsedText = ?, synced = 0 WHERE uid = ?";
         }
      };
      // Only flips the flag to 1; parsedText and every other column stay as they are.
      markSyncedStatement = new SharedSQLiteStatement(__db) {
         public String createQuery() {
            return "UPDATE processed_pages SET synced = 1 WHERE uid = ?";
         }
      };
   }

   @Override
   public Object insertAll(final List<ProcessedPage> pages,
       Continuation<? super List<Long>> continuation) {
      return CoroutinesRoom.execute(db, true, new Callable<List<Long>>() {
         public List<Long> call() throws Exception {
            db.assertNotMainThread();
            db.beginTransaction();
            try {
               // Returns the row ids in list order. All pages commit together.
               List<Long> _result = insertionAdapter.insertAndReturnIdsList(pages);
               db.setTransactionSuccessful();
               return _result;
            } finally {
               db.endTransaction();
            }
         }
      }, continuation);
   }

   @Override
   public Object insert(final ProcessedPage page, Continuation<? super Long> continuation) {
      return CoroutinesRoom.execute(db, true, new Callable<Long>() {
         public Long call() throws Exception {
            db.assertNotMainThread();
            // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls
            // back. A failed replace therefore leaves the previous row in place.
            db.beginTransaction();
            try {
               // Returns the new row id; a conflicting page was replaced.
               long _result = insertionAdapter.insertAndReturnId(page);
               db.setTransactionSuccessful();
               return _result;
            } finally {
               db.endTransaction();
            }
         }
      }, continuation);
   }

   @Override
   public Object updateParsedText(final String id, final String parsedText,
       Continuation<? super Integer> $completion) {
      return CoroutinesRoom.execute(db, true, new Callable<Integer>() {
         public Integer call() throws Exception {
            // Parameters bind in SQL order, with parsedText at 1 and the uid at 2, and nulls are
            // bound as NULL. A NULL uid matches no row, because uid = NULL is never true in SQL.
            final SupportSQLiteStatement _stmt = updateParsedTextStatement.acquire();
            if (parsedText == null) {
               _stmt.bindNull(1);
            } else {
               _stmt.bindString(1, parsedText);
            }

            if (id == null) {
               _stmt.bindNull(2);
            } else {
               _stmt.bindString(2, id);
            }

            // Binding happens before the transaction starts. The statement is released only after
            // endTransaction, so the same compiled UPDATE is not handed to another caller while it
            // is still in use.
            db.assertNotMainThread();
            db.beginTransaction();
            try {
               // Returns the number of rows whose uid matched, so updateParsedText on a uid no
               // page has returns 0 and changes nothing.
               final Integer _result = _stmt.executeUpdateDelete();
               db.setTransactionSuccessful();
               return _result;
            } finally {
               db.endTransaction();
               updateParsedTextStatement.release(_stmt);
            }
         }
      }, $completion);
   }

   @Override
   public Object markSynced(final String uid, Continuation<? super Unit> $completion) {
      return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
         public Unit call() throws Exception {
            // Binds the uid and sets synced to 1. The affected count is dropped, so marking an
            // unknown uid completes without any error.
            final SupportSQLiteStatement _stmt = markSyncedStatement.acquire();
            if (uid == null) {
               _stmt.bindNull(1);
            } else {
              _stmt.bindString(1, uid);
            }
            db.assertNotMainThread();
            db.beginTransaction();
            try {
               _stmt.executeUpdateDelete();
               db.setTransactionSuccessful();
               return Unit.INSTANCE;
            } finally {
               db.endTransaction();
               markSyncedStatement.release(_stmt);
            }
         }
      }, $completion);
   }

   @Override
   public Object getUnsynced(Continuation<? super List<ProcessedPage>> $completion) {
      // Selects only rows with synced = 0, ordered by index ascending. Rows from different records
      // that share an index sit next to each other in the result.
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * from processed_pages where synced = 0 order by `index`", 0);
      final CancellationSignal _cancellationSignal = new CancellationSignal();
      // inTransaction is false, so this read runs without wrapping the query in a transaction.
      return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<ProcessedPage>>() {
         public List<ProcessedPage> call() throws Exception {
            final Cursor _cursor = DBUtil.query(db, _statement, false, null);
            try {
               final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
              final int _cursorIndexOfRecordUid = CursorUtil.getColumnIndexOrThrow(_cursor, "recordUid");
              final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
              final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
              final int _cursorIndexOfImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "imagePath");
              final int _cursorIndexOfStoragePath = CursorUtil.getColumnIndexOrThrow(_cursor, "storagePath");
              final int _cursorIndexOfParsedText = CursorUtil.getColumnIndexOrThrow(_cursor, "parsedText");
              final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "synced");
              // The list is sized from the row count up front. No unsynced rows yields an empty
              // list, not null.
              final List<ProcessedPage> _result = new ArrayList<ProcessedPage>(_cursor.getCount());
              // moveToNext starts before the first row, so the loop visits every row once.
              while (_cursor.moveToNext()) {
                    final ProcessedPage _item;
                    final String _tmpUid;
                    if (_cursor.isNull(_cursorIndexOfUid)) {
                      _tmpUid = null;
                    } else {
                      _tmpUid = _cursor.getString(_cursorIndexOfUid);
                    }
                    final String _tmpRecordUid;
                    if (_cursor.isNull(_cursorIndexOfRecordUid)) {
                      _tmpRecordUid = null;
                    } else {
                      _tmpRecordUid = _cursor.getString(_cursorIndexOfRecordUid);
                    }
                    final Long _tmp;
                    if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
                      _tmp = null;
                    } else {
                      _tmp = _cursor.getLong(_cursorIndexOfUpdatedAt);
                    }
                    final Date _tmpUpdatedAt;
                    // A NULL updatedAt reaches the converter as a null Long.
                    _tmpUpdatedAt = converters.fromTimestamp(_tmp);
                    final int _tmpIndex;
                    // index is read without a null check because the entity holds it as an int.
                    _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
                    final String _tmpImagePath;
                    if (_cursor.isNull(_cursorIndexOfImagePath)) {
                      _tmpImagePath = null;
                    } else {
                      _tmpImagePath = _cursor.getString(_cursorIndexOfImagePath);
                    }
                    final String _tmpStoragePath;
                    if (_cursor.isNull(_cursorIndexOfStoragePath)) {
                      _tmpStoragePath = null;
                    } else {
                      _tmpStoragePath = _cursor.getString(_cursorIndexOfStoragePath);
                    }
                    final String _tmpParsedText;
                    if (_cursor.isNull(_cursorIndexOfParsedText)) {
                      _tmpParsedText = null;
                    } else {
                      _tmpParsedText = _cursor.getString(_cursorIndexOfParsedText);
                    }
                    final boolean _tmpSynced;
                    final int _tmp_1;
                    _tmp_1 = _cursor.getInt(_cursorIndexOfSynced);
                    _tmpSynced = _tmp_1 != 0;
                    _item = new ProcessedPage(_tmpUid,_tmpRecordUid,_tmpUpdatedAt,_tmpIndex,_tmpImagePath,_tmpStoragePath,_tmpParsedText,_tmpSynced);
                    _result.add(_item);
              }
              return _result;
            } finally {
              _cursor.close();
              _statement.release();
            }
         }
      }, $completion);
   }

   @Override
   public Flow<List<ProcessedPage>> observeByRecordUid(final String recordUid) {
      // The statement is bound once and reused for every emission of the flow. That is why it is
      // released only in finalize rather than after each query.
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * from processed_pages where recordUid = ? order by `index`", 1);
      if (recordUid == null) {
         _statement.bindNull(1);
      } else {
         _statement.bindString(1, recordUid);
      }
      // createFlow watches the processed_pages table. It emits once when collected, then reruns
      // the callable and emits a new list after each write that invalidates the table. Each run
      // reads inside a transaction, so the list comes from one consistent state.
      return CoroutinesRoom.createFlow(db, true, new String[] {"processed_pages"}, new Callable<List<ProcessedPage>>() {
         public List<ProcessedPage> call() throws Exception {
            db.assertNotMainThread();
            db.beginTransaction();
            try {
               final Cursor _cursor = DBUtil.query(db, _statement, false, null);
               try {
                  final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
                  final int _cursorIndexOfRecordUid = CursorUtil.getColumnIndexOrThrow(_cursor, "recordUid");
                  final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
                  final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
                  final int _cursorIndexOfImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "imagePath");
                  final int _cursorIndexOfStoragePath = CursorUtil.getColumnIndexOrThrow(_cursor, "storagePath");
                  final int _cursorIndexOfParsedText = CursorUtil.getColumnIndexOrThrow(_cursor, "parsedText");
                  final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "synced");
                  final List<ProcessedPage> _result = new ArrayList<ProcessedPage>(_cursor.getCount());
                  while (_cursor.moveToNext()) {
                    final ProcessedPage _item;
                    final String _tmpUid;
                    if (_cursor.isNull(_cursorIndexOfUid)) {
                      _tmpUid = null;
                    } else {
                      _tmpUid = _cursor.getString(_cursorIndexOfUid);
                    }
                    final String _tmpRecordUid;
                    if (_cursor.isNull(_cursorIndexOfRecordUid)) {
                      _tmpRecordUid = null;
                    } else {
                      _tmpRecordUid = _cursor.getString(_cursorIndexOfRecordUid);
                    }
                    final Long _tmp;
                    if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
                      _tmp = null;
                    } else {
                      _tmp = _cursor.getLong(_cursorIndexOfUpdatedAt);
                    }
                    final Date _tmpUpdatedAt;
                    _tmpUpdatedAt = converters.fromTimestamp(_tmp);
                    final int _tmpIndex;
                    _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
                    final String _tmpImagePath;
                    if (_cursor.isNull(_cursorIndexOfImagePath)) {
                      _tmpImagePath = null;
                    } else {
                      _tmpImagePath = _cursor.getString(_cursorIndexOfImagePath);
                    }
                    final String _tmpStoragePath;
                    if (_cursor.isNull(_cursorIndexOfStoragePath)) {
                      _tmpStoragePath = null;
                    } else {
                      _tmpStoragePath = _cursor.getString(_cursorIndexOfStoragePath);
                    }
                    final String _tmpParsedText;
                    if (_cursor.isNull(_cursorIndexOfParsedText)) {
                      _tmpParsedText = null;
                    } else {
                      _tmpParsedText = _cursor.getString(_cursorIndexOfParsedText);
                    }
                    final boolean _tmpSynced;
                    final int _tmp_1;
                    _tmp_1 = _cursor.getInt(_cursorIndexOfSynced);
                    _tmpSynced = _tmp_1 != 0;
                    _item = new ProcessedPage(_tmpUid,_tmpRecordUid,_tmpUpdatedAt,_tmpIndex,_tmpImagePath,_tmpStoragePath,_tmpParsedText,_tmpSynced);
                    _result.add(_item);
                  }
                  // Commits the read. The cursor is closed in the finally below, but the statement
                  // is kept for the next rerun.
                  db.setTransactionSuccessful();
                  return _result;
                } finally {
                  _cursor.close();
                }
            } finally {
              db.endTransaction();
            }
         }

         // Runs when the callable is garbage collected and hands the bound query back to Room's
         // pool.
         public void finalize() {
            _statement.release();
         }
      });
   }

   @Override
   public Object getAll(Continuation<? super List<ProcessedPage>> $completion) {
      // No filter and no ORDER BY, so rows come back in whatever order SQLite returns them.
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM processed_pages", 0);
      return CoroutinesRoom.execute(db, false, new CancellationSignal(), new Callable<List<ProcessedPage>>() {
         public List<ProcessedPage> call() throws Exception {
            // Runs without a transaction. The pooled statement is used once and released right
            // after the cursor closes.
            final Cursor _cursor = DBUtil.query(db, _statement, false, null);
            try {
               final List<ProcessedPage> _result = new ArrayList<ProcessedPage>(_cursor.getCount());
               while (_cursor.moveToNext()) {
                  // readPage maps the row the cursor is on, looking up column indices by name for
                  // each row.
                  _result.add(readPage(_cursor));
               }
               return _result;
            } finally {
               _cursor.close();
               _statement.release();
            }
         }
      }, $completion);
   }

   @Override
   public Object deleteByRecordUid(final String recordUid, Continuation<? super Unit> $completion) {
      return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
         public Unit call() throws Exception {
            // Compiled fresh for each call and closed in finally, rather than shared like the
            // statements built in the constructor.
            final SupportSQLiteStatement _stmt = db.compileStatement("DELETE FROM processed_pages WHERE recordUid = ?");
            // recordUid is bound with bindString, without the null branch the other methods use,
            // so callers pass a non-null value.
            _stmt.bindString(1, recordUid);
            db.beginTransaction();
            try {
               // Deletes every page of that record and leaves pages of other records untouched.
               _stmt.executeUpdateDelete();
               db.setTransactionSuccessful();
               return Unit.INSTANCE;
            } finally {
               db.endTransaction();
               _stmt.close();
            }
         }
      }, $completion);
   }

   @Override
   public Object updateImagePath(final String recordUid, final String imagePath,
       Continuation<? super Integer> $completion) {
      return CoroutinesRoom.execute(db, true, new Callable<Integer>() {
         public Integer call() throws Exception {
            // Sets imagePath to NULL on the pages of recordUid whose imagePath equals the given
            // value, and every other page keeps its path.
            final SupportSQLiteStatement _stmt = db.compileStatement(
                  "UPDATE processed_pages SET imagePath = null WHERE recordUid = ? AND imagePath = ?");
            _stmt.bindString(1, recordUid);
            _stmt.bindString(2, imagePath);
            db.beginTransaction();
            try {
               // Returns how many pages were changed. Two pages of record r1 that both hold a.jpg
               // give 2, and a path no page of r1 uses gives 0.
               final int _result = _stmt.executeUpdateDelete();
               db.setTransactionSuccessful();
               return _result;
            } finally {
               db.endTransaction();
               _stmt.close();
            }
         }
      }, $completion);
   }

   /** One row of processed_pages, read by column name. */
   private ProcessedPage readPage(Cursor c) {
      // The cursor must already sit on a row. Lookups throw if a column is absent, and the
      // nullable columns are checked with isNull so that NULL maps to null.
      final int updatedAt = CursorUtil.getColumnIndexOrThrow(c, "updatedAt");
      final int imagePath = CursorUtil.getColumnIndexOrThrow(c, "imagePath");
      final int storagePath = CursorUtil.getColumnIndexOrThrow(c, "storagePath");
      final int parsedText = CursorUtil.getColumnIndexOrThrow(c, "parsedText");
      // synced maps nonzero to true, matching the 0 and 1 written by bind and by the two UPDATE
      // statements.
      return new ProcessedPage(
            c.getString(CursorUtil.getColumnIndexOrThrow(c, "uid")),
            c.getString(CursorUtil.getColumnIndexOrThrow(c, "recordUid")),
            converters.fromTimestamp(c.isNull(updatedAt) ? null : c.getLong(updatedAt)),
            c.getInt(CursorUtil.getColumnIndexOrThrow(c, "index")),
            c.isNull(imagePath) ? null : c.getString(imagePath),
            c.isNull(storagePath) ? null : c.getString(storagePath),
            c.isNull(parsedText) ? null : c.getString(parsedText),
            c.getInt(CursorUtil.getColumnIndexOrThrow(c, "synced")) != 0);
   }
}
