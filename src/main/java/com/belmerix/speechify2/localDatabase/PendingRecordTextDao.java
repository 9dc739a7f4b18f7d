/*
 * Keeps pending record text rows in pending_record_text through Room. insert adds one row,
 * deleteAll clears the table, and getById reads one row back by uid. Each is a suspending call
 * that runs through CoroutinesRoom inside its own transaction, using the database handle and the
 * statements prepared in the constructor. getById takes its query from Room's shared query pool on
 * every call and hands it back when the read finishes.
 */
package com.belmerix.speechify2.localDatabase;

import android.database.Cursor;
import android.os.CancellationSignal;

import app.localdb.PendingRecordText;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

public final class PendingRecordTextDao implements app.localdb.PendingRecordTextDao {
   public final RoomDatabase db;

   public final EntityInsertionAdapter<PendingRecordText> insertionAdapter;

   public final SharedSQLiteStatement deleteStatement;

   public PendingRecordTextDao(RoomDatabase __db) {
      db = __db;
      // text and title are nullable and go to positions 1 and 2, while recordId and uid are
      // primitive longs. nullif stores a uid of 0 as NULL instead of 0. OR ABORT makes a
      // conflicting insert throw rather than overwrite an existing row.
      insertionAdapter = new EntityInsertionAdapter<PendingRecordText>(__db) {
         public String createQuery() {
            return "INSERT OR ABORT INTO `pending_record_text` (`text`,`title`,`recordId`,`uid`) VALUES (?,?,?,nullif(?, 0))";
         }

         public void bind(SupportSQLiteStatement statement, PendingRecordText entity) {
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
            statement.bindLong(3, entity.recordId);
            statement.bindLong(4, entity.uid);
            }
        };
      deleteStatement = new SharedSQLiteStatement(__db) {
         public String createQuery() {
            return "DELETE FROM pending_record_text";
         }
      };
   }

   @Override
   public Object insert(final PendingRecordText data, Continuation<? super Long> continuation) {
      // Returns the new row's SQLite row id. The row is committed only if insertAndReturnId does
      // not throw.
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
   public Object deleteAll(Continuation<? super Unit> continuation) {
      return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
         public Unit call() throws Exception {
            // The shared statement is acquired first and released in finally, after the
            // transaction ends, so later deleteAll calls can reuse the same compiled DELETE.
            final SupportSQLiteStatement _stmt = deleteStatement.acquire();
            db.assertNotMainThread();
            db.beginTransaction();
            try {
               _stmt.executeUpdateDelete();
               db.setTransactionSuccessful();
               return Unit.INSTANCE;
            } finally {
               db.endTransaction();
               deleteStatement.release(_stmt);
            }
         }
      }, continuation);
   }

   @Override
   public Object getById(final long id, Continuation<? super PendingRecordText> continuation) {
      // The pooled query is bound with the id here, before the callable runs. The inner finally
      // hands it back with release once the cursor has closed.
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM pending_record_text WHERE uid = ?", 1);
      _statement.bindLong(1, id);
      final CancellationSignal _cancellationSignal = new CancellationSignal();
      return CoroutinesRoom.execute(db, true, _cancellationSignal, new Callable<PendingRecordText>() {
         public PendingRecordText call() throws Exception {
            db.assertNotMainThread();
            db.beginTransaction();
            try {
               // Column positions are looked up by name, so the column order of SELECT * does not
               // matter, but a missing column throws instead of reading the wrong field.
               final Cursor _cursor = DBUtil.query(db, _statement, false, null);
               try {
                  final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
                  final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                  final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "recordId");
                  final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
                  final PendingRecordText _result;
                  // Only the first row is read, and with no row for the uid the result is null.
                  // For example, id 7 binds 7 and returns the row whose uid is 7, or null if there
                  // is none.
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
                    // recordId and uid are read without an isNull check, since the entity takes
                    // both as primitive longs.
                    final long _tmpRecordId;
                    _tmpRecordId = _cursor.getLong(_cursorIndexOfRecordId);
                    // The uid column becomes the fourth constructor argument, after text, title
                    // and recordId.
                    final long _tmpId;
                    _tmpId = _cursor.getLong(_cursorIndexOfUid);
                    _result = new PendingRecordText(_tmpText,_tmpTitle,_tmpRecordId,_tmpId);
                  } else {
                    _result = null;
                  }
                  // The read transaction is marked successful just before returning. An exception
                  // while mapping skips this, and the transaction ends without commit.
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
