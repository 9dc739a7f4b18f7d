package com.belmerix.speechify2.localDatabase;

import android.database.Cursor;
import android.os.CancellationSignal;

import b2.g_2;
import b2.k_2;
import b2.q_2;
import b2.s_2;

import d2.b_2;
import d2.c_2;

import e2.e_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.localdb.DripEvent;
import app.localdb.DripEventDao;

public final class DripEventDaoImpl implements DripEventDao {
    public final q_2 database;
    public final k_2<DripEvent> dripEventInsertionAdapter;

    public DripEventDaoImpl(final q_2 __db) {
        this.database = __db;
        this.dripEventInsertionAdapter = new k_2<DripEvent>(__db) {
            @Override
            public String b() {
                // uid is bound first here, unlike in the audio cache table. nullif(?, 0) turns uid
                // 0 into NULL, so SQLite assigns the id. OR ABORT fails the statement on a
                // conflicting row.
                return "INSERT OR ABORT INTO `DripEvent` (`uid`,`name`,`properties`,`email`,`sessionId`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void d(e_2 statement, DripEvent entity) {
                statement.a0(1, entity.uid);
                if (entity.name == null) {
                    statement.B0(2);
                } else {
                    statement.A(2, entity.name);
                }
                if (entity.properties == null) {
                    statement.B0(3);
                } else {
                    statement.A(3, entity.properties);
                }
                if (entity.email == null) {
                    statement.B0(4);
                } else {
                    statement.A(4, entity.email);
                }
                if (entity.sessionId == null) {
                    statement.B0(5);
                } else {
                    statement.A(5, entity.sessionId);
                }
            }
        };
    }

    @Override
    public void delete(long... dripEvents) {
        this.database.b();
        StringBuilder sb = new StringBuilder();
        sb.append("DELETE FROM DripEvent WHERE uid in (");
        // appends one placeholder per uid
        d2.d_2.a(sb, dripEvents.length);
        sb.append(")");
        e_2 statement = this.database.c(sb.toString());
        // Placeholders are numbered from 1 and bound in array order. A duplicate uid just matches
        // the same row again.
        int i = 1;
        for (long uid : dripEvents) {
            statement.a0(i, uid);
            i++;
        }
        this.database.a();
        this.database.j();
        try {
            statement.H();
            this.database.o();
        } finally {
            this.database.k();
        }
    }

    @Override
    public Object getAll(jk.d_2<? super List<DripEvent>> continuation) {
        // Without ORDER BY, row order is up to SQLite. An empty table yields an empty list, not
        // null.
        final s_2 statement = s_2.a("SELECT * FROM DripEvent", 0);
        CancellationSignal cancellationSignal = new CancellationSignal();
        return g_2.b(this.database, false, cancellationSignal, new Callable<List<DripEvent>>() {
            @Override
            public List<DripEvent> call() throws Exception {
                Cursor cursor = c_2.b(DripEventDaoImpl.this.database, statement, false, null);
                try {
                    int uidIndex = b_2.b(cursor, "uid");
                    int nameIndex = b_2.b(cursor, "name");
                    int propertiesIndex = b_2.b(cursor, "properties");
                    int emailIndex = b_2.b(cursor, "email");
                    int sessionIdIndex = b_2.b(cursor, "sessionId");
                    // The initial capacity is the exact row count, so the list never grows while
                    // it is filled.
                    ArrayList<DripEvent> arrayList = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        arrayList.add(new DripEvent(cursor.getLong(uidIndex), cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex), cursor.isNull(propertiesIndex) ? null : cursor.getString(propertiesIndex), cursor.isNull(emailIndex) ? null : cursor.getString(emailIndex), cursor.isNull(sessionIdIndex) ? null : cursor.getString(sessionIdIndex)));
                    }
                    return arrayList;
                } finally {
                    cursor.close();
                    statement.c();
                }
            }
        }, continuation);
    }

    @Override
    public Object insert(final DripEvent dripEvent, jk.d_2<? super Long> continuation) {
        return g_2.c(this.database, true, new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                DripEventDaoImpl.this.database.a();
                DripEventDaoImpl.this.database.j();
                try {
                    Long rowId = Long.valueOf(DripEventDaoImpl.this.dripEventInsertionAdapter.f(dripEvent));
                    DripEventDaoImpl.this.database.o();
                    return rowId;
                } finally {
                    DripEventDaoImpl.this.database.k();
                }
            }
        }, continuation);
    }
}
