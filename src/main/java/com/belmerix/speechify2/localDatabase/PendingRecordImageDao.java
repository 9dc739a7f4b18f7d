/*
 * Writes batches of pending record image rows to pending_record_images and clears that table
 * through Room. insertAll binds every entity into the prebuilt OR ABORT insert inside one
 * transaction. deleteAll runs the shared DELETE statement in a transaction of its own. Both are
 * suspending calls made through CoroutinesRoom with inTransaction set, and both use the database
 * handle and the statements created in the constructor.
 */
package com.belmerix.speechify2.localDatabase;

import app.localdb.PendingRecordImage;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import converters.Converters;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PendingRecordImageDao implements app.localdb.PendingRecordImageDao {
   public final RoomDatabase db;

   public final EntityInsertionAdapter<PendingRecordImage> insertionAdapter;

   public final Converters converters = new Converters(4);

   public final SharedSQLiteStatement deleteStatement;

   public PendingRecordImageDao(RoomDatabase __db) {
      db = __db;
      // The column list fixes the bind positions used below: path 1, recordId 2, index 3, status 4
      // and uid 5, then the eight boundary coordinates at 6 through 13. nullif makes a uid of 0 go
      // in as NULL, and any other uid is kept as given.
      insertionAdapter = new EntityInsertionAdapter<PendingRecordImage>(__db) {
         public String createQuery() {
            return "INSERT OR ABORT INTO `pending_record_images` (`path`,`recordId`,`index`,`status`,`uid`,`boundaryPoint1x`,`boundaryPoint1y`,`boundaryPoint2x`,`boundaryPoint2y`,`boundaryPoint3x`,`boundaryPoint3y`,`boundaryPoint4x`,`boundaryPoint4y`) VALUES (?,?,?,?,nullif(?, 0),?,?,?,?,?,?,?,?)";
         }

         public void bind(SupportSQLiteStatement statement, PendingRecordImage entity) {
            if (entity.path == null) {
               statement.bindNull(1);
            } else {
               statement.bindString(1, entity.path);
            }
            statement.bindLong(2, entity.recordId);
            statement.bindLong(3, entity.index);
            // status goes into the column as the string returned by its name(), so the stored text
            // follows the constant's name.
            final String _tmp = entity.status.name();
            if (_tmp == null) {
               statement.bindNull(4);
            } else {
               statement.bindString(4, _tmp);
            }
            statement.bindLong(5, entity.uid);
            // Each boundary coordinate is a nullable boxed value. A null stays NULL in its column;
            // otherwise the value is bound as a double, so a boundaryPoint1x of 0.25 binds 0.25 at
            // position 6.
            if (entity.boundaryPoint1x == null) {
               statement.bindNull(6);
            } else {
               statement.bindDouble(6, entity.boundaryPoint1x);
            }
            if (entity.boundaryPoint1y == null) {
               statement.bindNull(7);
            } else {
               statement.bindDouble(7, entity.boundaryPoint1y);
            }
            if (entity.boundaryPoint2x == null) {
               statement.bindNull(8);
            } else {
               statement.bindDouble(8, entity.boundaryPoint2x);
            }
            if (entity.boundaryPoint2y == null) {
               statement.bindNull(9);
            } else {
               statement.bindDouble(9, entity.boundaryPoint2y);
            }
            if (entity.boundaryPoint3x == null) {
               statement.bindNull(10);
            } else {
               statement.bindDouble(10, entity.boundaryPoint3x);
            }
            if (entity.boundaryPoint3y == null) {
               statement.bindNull(11);
            } else {
               statement.bindDouble(11, entity.boundaryPoint3y);
            }
            if (entity.boundaryPoint4x == null) {
               statement.bindNull(12);
            } else {
               statement.bindDouble(12, entity.boundaryPoint4x);
            }
            if (entity.boundaryPoint4y == null) {
               statement.bindNull(13);
            } else {
               statement.bindDouble(13, entity.boundaryPoint4y);
            }
          }
      };
      new AtomicBoolean(false);
      deleteStatement = new SharedSQLiteStatement(__db) {
         public String createQuery() {
            return "DELETE FROM pending_record_images";
         }
      };
   }

   @Override
   public Object insertAll(final List<PendingRecordImage> files,
       Continuation<? super List<Long>> continuation) {
      // insertAndReturnIdsList returns the row ids in the same order as files. Every insert shares
      // this one transaction, so a conflict on any entity throws and none of the batch is kept. An
      // empty list inserts nothing and yields an empty id list.
      return CoroutinesRoom.execute(db, true, new Callable<List<Long>>() {
         public List<Long> call() throws Exception {
            db.assertNotMainThread();
            db.beginTransaction();
            try {
               List<Long> _result = insertionAdapter.insertAndReturnIdsList(files);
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
            // The statement is acquired before the transaction and released in finally, so the
            // shared DELETE goes back for reuse even when the delete throws.
            final SupportSQLiteStatement _stmt = deleteStatement.acquire();
            db.assertNotMainThread();
            db.beginTransaction();
            try {
               // Removes every row of the table; the affected-row count it returns is discarded.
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
