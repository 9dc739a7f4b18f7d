/*
 * Keeps pending record file rows in the pending_record_file table through Room. insert adds one
 * row and deleteAll empties the table. Both are suspending calls that go through CoroutinesRoom
 * with inTransaction set, and each opens its own transaction. They share the database handle and
 * the statements built once in the constructor.
 */
package com.belmerix.speechify2.localDatabase;

import app.localdb.PendingRecordFile;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public final class PendingRecordFileDao implements app.localdb.PendingRecordFileDao {
   public final RoomDatabase db;

   public final EntityInsertionAdapter<PendingRecordFile> insertionAdapter;

   public final SharedSQLiteStatement deleteStatement;

   public PendingRecordFileDao(RoomDatabase __db) {
      db = __db;
      // The insert uses OR ABORT, so a constraint conflict throws and the enclosing transaction
      // ends without commit. nullif turns a uid of 0 into NULL, so such an entity is written
      // without an explicit uid, while any other uid is stored as given.
      insertionAdapter = new EntityInsertionAdapter<PendingRecordFile>(__db) {
         public String createQuery() {
            return "INSERT OR ABORT INTO `pending_record_file` (`path`,`recordId`,`uid`) VALUES (?,?,nullif(?, 0))";
         }

         public void bind(SupportSQLiteStatement statement, PendingRecordFile entity) {
            if (entity.path == null) {
               statement.bindNull(1);
            } else {
               statement.bindString(1, entity.path);
            }
            statement.bindLong(2, entity.recordId);
            statement.bindLong(3, entity.uid);
         }
      };
      deleteStatement = new SharedSQLiteStatement(__db) {
         public String createQuery() {
            return "DELETE FROM pending_record_file";
         }
      };
   }

   @Override
   public Object insert(final PendingRecordFile file, Continuation<? super Long> continuation) {
      // Returns the SQLite row id of the new row. setTransactionSuccessful is reached only if
      // insertAndReturnId did not throw, so a failed insert leaves no row behind.
      return CoroutinesRoom.execute(db, true, new Callable<Long>() {
         public Long call() throws Exception {
            db.assertNotMainThread();
            db.beginTransaction();
            try {
               long _result = insertionAdapter.insertAndReturnId(file);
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
            // The shared DELETE is acquired before the transaction and released in finally, after
            // endTransaction. This lets the one compiled statement be reused by the next call,
            // even when the delete throws.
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
}
