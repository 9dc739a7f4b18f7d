/*
 * Inserts rows into pending_record_web_import and reads one back by uid through Room. insert binds
 * text, title, url, recordId, uid and previewUrl into the constructor's OR ABORT statement.
 * getById maps the matching row back into a PendingRecordZenveZo with the same six fields. Both
 * are suspending calls run through CoroutinesRoom, each inside its own transaction, and both share
 * the one database handle and insertion adapter.
 */
package com.belmerix.speechify2.localDatabase;

import android.database.Cursor;
import android.os.CancellationSignal;

import app.localdb.PendingRecordZenveZo;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import kotlin.coroutines.Continuation;

import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Room data access for pendingRecordZenveZo rows: insert and lookup by uid.
 */
public final class PendingRecordZenveZoDao implements app.localdb.PendingRecordZenveZoDao {
   public final RoomDatabase db;

   public final EntityInsertionAdapter<PendingRecordZenveZo> insertionAdapter;

   public PendingRecordZenveZoDao(RoomDatabase __db) {
      db = __db;
      // Bind positions follow the column list: text 1, title 2, url 3, recordId 4, uid 5,
      // previewUrl 6. uid goes through nullif, so 0 is written as NULL. The four strings are
      // null-checked and keep null as NULL.
      insertionAdapter = new EntityInsertionAdapter<PendingRecordZenveZo>(__db) {
         public String createQuery() {
            return "INSERT OR ABORT INTO `pending_record_web_import` (`text`,`title`,`url`,`recordId`,`uid`,`previewUrl`) VALUES (?,?,?,?,nullif(?, 0),?)";
         }

         public void bind(SupportSQLiteStatement statement, PendingRecordZenveZo entity) {
            if (entity.text == null) {
               statement.bindNull(1);
            } else {
               statement.bindString(1, entity.text);
            }
            if (entity.title == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2, entity.title);
            }
            if (entity.url == null) {
               statement.bindNull(3);
            } else {
               statement.bindString(3, entity.url);
            }
            statement.bindLong(4, entity.recordId );
            statement.bindLong(5, entity.uid );
            if (entity.previewUrl == null) {
               statement.bindNull(6);
            } else {
               statement.bindString(6, entity.previewUrl);
            }
            }
        };
      new AtomicBoolean(false);
   }

   @Override
   public Object insert(final PendingRecordZenveZo data, Continuation<? super Long> continuation) {
      // Returns the new row id. If the OR ABORT insert hits a constraint, it throws,
      // setTransactionSuccessful is skipped, and nothing is committed.
      return CoroutinesRoom.execute(db, true, new Callable<Long>() {
         public Long call() throws Exception {
            db.assertNotMainThread();
            db.beginTransaction();
            try {
               long _result = insertionAdapter.insertAndReturnId(data);
               db.setTransactionSuccessful();
               return _result;
            } finally {
               db.endTransaction();
            }
         }
      }, continuation);
   }

   @Override
   public Object getById(final long id, Continuation<? super PendingRecordZenveZo> continuation) {
      // The pooled query is bound with the uid before the callable runs and released in the inner
      // finally once the cursor closes.
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM pending_record_web_import WHERE uid = ?", 1);
      _statement.bindLong(1, id);
      // This signal is given both to execute and to the query itself. Cancelling the calling
      // coroutine can therefore interrupt a query that is already running.
      final CancellationSignal _cancellationSignal = new CancellationSignal();
      return CoroutinesRoom.execute(db, true, _cancellationSignal, new Callable<PendingRecordZenveZo>() {
         public PendingRecordZenveZo call() throws Exception {
            db.assertNotMainThread();
            db.beginTransaction();
            try {
               final Cursor _cursor = DBUtil.query(db, _statement, false, _cancellationSignal);
               try {
                  // Indices are resolved by column name, so the order of SELECT * does not matter,
                  // but a missing column throws.
                  final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
                  final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                  final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
                  final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "recordId");
                  final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
                  final int _cursorIndexOfPreviewUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "previewUrl");
                  final PendingRecordZenveZo _result;
                  // Only the first matching row is mapped, and when none matches the result is
                  // null; getById(42) with no uid 42 in the table returns null.
                  if (_cursor.moveToFirst()) {
                    final String _tmpText;
                    if (_cursor.isNull(_cursorIndexOfText)) {
                      _tmpText = null;
                    } else {
                      _tmpText = _cursor.getString(_cursorIndexOfText);
                    }
                    final String _tmpTitle;
                    if (_cursor.isNull(_cursorIndexOfTitle)) {
                      _tmpTitle = null;
                    } else {
                      _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                    }
                    final String _tmpUrl;
                    if (_cursor.isNull(_cursorIndexOfUrl)) {
                      _tmpUrl = null;
                    } else {
                      _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                    }
                    // recordId and uid are read without a null check because the entity holds them
                    // as primitive longs.
                    final long _tmpRecordId;
                    _tmpRecordId = _cursor.getLong(_cursorIndexOfRecordId);
                    final long _tmpId;
                    _tmpId = _cursor.getLong(_cursorIndexOfUid);
                    final String _tmpPreviewUrl;
                    if (_cursor.isNull(_cursorIndexOfPreviewUrl)) {
                      _tmpPreviewUrl = null;
                    } else {
                      _tmpPreviewUrl = _cursor.getString(_cursorIndexOfPreviewUrl);
                    }
                    // Constructor arguments follow the column order: text, title, url, recordId,
                    // uid, previewUrl.
                    _result = new PendingRecordZenveZo(_tmpText,_tmpTitle,_tmpUrl,_tmpRecordId,_tmpId,_tmpPreviewUrl);
                  } else {
                    _result = null;
                  }
                  // Committed only when the mapping finished. An exception from the cursor ends
                  // the transaction without commit, and the finally blocks still close the cursor
                  // and release the query.
                  db.setTransactionSuccessful();
                  return _result;
               } finally {
              _cursor.close();
                  _statement.release();
              }
            } finally {
               db.endTransaction();
            }
         }
      }, continuation);
   }
}
