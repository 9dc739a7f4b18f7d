/*
 * Keeps DripEvent rows in the drip_event table. insert adds one row and returns its row id, getAll
 * reads back every row, and delete removes rows by uid. insert and getAll are handed to
 * CoroutinesRoom.execute with the caller's Continuation. delete is a plain blocking call that must
 * run off the main thread and outside a suspending transaction. All three share the RoomDatabase,
 * and insert also uses the adapter built in the constructor.
 */
package com.belmerix.speechify2.localDatabase;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.localdb.DripEvent;
import app.localdb.DripEventDao;
import kotlin.coroutines.Continuation;

public final class DripEventDaoImpl implements DripEventDao {
    public final RoomDatabase database;
    public final EntityInsertionAdapter<DripEvent> dripEventInsertionAdapter;

    public DripEventDaoImpl(final RoomDatabase __db) {
        this.database = __db;
        this.dripEventInsertionAdapter = new EntityInsertionAdapter<DripEvent>(__db) {
            @Override
            public String createQuery() {
                // uid comes first here, and nullif turns 0 into NULL so SQLite assigns a new row
                // id. OR ABORT makes an insert with an existing uid fail with a constraint error
                // instead of replacing the row.
                return "INSERT OR ABORT INTO `drip_event` (`uid`,`name`,`properties`,`email`,`sessionId`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, DripEvent entity) {
                // Positions follow the column list: uid is 1, then name, properties, email and
                // sessionId are 2 to 5, each bound as NULL when absent.
                statement.bindLong(1, entity.uid);
                if (entity.name == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.name);
                }
                if (entity.properties == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.properties);
                }
                if (entity.email == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.email);
                }
                if (entity.sessionId == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.sessionId);
                }
            }
        };
    }

    @Override
    public void delete(long... dripEvents) {
        // This blocking method is refused when called inside a coroutine transaction on this
        // database.
        this.database.assertNotSuspendingTransaction();
        // The SQL is built on each call because the number of placeholders depends on the argument
        // count. For example, three uids give "DELETE FROM drip_event WHERE uid in (?,?,?)".
        StringBuilder sb = new StringBuilder();
        sb.append("DELETE FROM drip_event WHERE uid in (");
        // appends one placeholder per uid
        androidx.room.util.StringUtil.appendPlaceholders(sb, dripEvents.length);
        sb.append(")");
        SupportSQLiteStatement statement = this.database.compileStatement(sb.toString());
        // SQLite placeholders start at 1, so the uid at array index k binds to placeholder k+1.
        int i = 1;
        for (long uid : dripEvents) {
            statement.bindLong(i, uid);
            i++;
        }
        this.database.assertNotMainThread();
        this.database.beginTransaction();
        try {
            // The count of deleted rows is discarded, and a uid with no matching row removes
            // nothing.
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public Object getAll(Continuation<? super List<DripEvent>> continuation) {
        // The statement has no arguments, so every row of the table is read.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM drip_event", 0);
        CancellationSignal cancellationSignal = new CancellationSignal();
        return CoroutinesRoom.execute(this.database, false, cancellationSignal, new Callable<List<DripEvent>>() {
            @Override
            public List<DripEvent> call() throws Exception {
                Cursor cursor = DBUtil.query(DripEventDaoImpl.this.database, statement, false, null);
                try {
                    int uidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uid");
                    int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                    int propertiesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "properties");
                    int emailIndex = CursorUtil.getColumnIndexOrThrow(cursor, "email");
                    int sessionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sessionId");
                    // The list is sized to the cursor's row count up front.
                    ArrayList<DripEvent> arrayList = new ArrayList<>(cursor.getCount());
                    // The cursor starts before the first row, so this loop visits each row once.
                    // An empty table yields an empty list, not null.
                    while (cursor.moveToNext()) {
                        // Constructor arguments run uid, name, properties, email, sessionId, and
                        // each string column is null-checked before it is read.
                        arrayList.add(new DripEvent(cursor.getLong(uidIndex), cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex), cursor.isNull(propertiesIndex) ? null : cursor.getString(propertiesIndex), cursor.isNull(emailIndex) ? null : cursor.getString(emailIndex), cursor.isNull(sessionIdIndex) ? null : cursor.getString(sessionIdIndex)));
                    }
                    return arrayList;
                } finally {
                    cursor.close();
                    statement.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object insert(final DripEvent dripEvent, Continuation<? super Long> continuation) {
        // As in the audio cache store, the insert runs inside a transaction and yields the new row
        // id.
        return CoroutinesRoom.execute(this.database, true, new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                DripEventDaoImpl.this.database.assertNotMainThread();
                DripEventDaoImpl.this.database.beginTransaction();
                try {
                    Long rowId = Long.valueOf(DripEventDaoImpl.this.dripEventInsertionAdapter.insertAndReturnId(dripEvent));
                    // Without this mark, endTransaction rolls the insert back; a constraint
                    // failure skips it and the exception propagates.
                    DripEventDaoImpl.this.database.setTransactionSuccessful();
                    return rowId;
                } finally {
                    DripEventDaoImpl.this.database.endTransaction();
                }
            }
        }, continuation);
    }
}
