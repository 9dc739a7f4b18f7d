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

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import jk.d_2;

import app.localdb.AudioCache;
import app.localdb.AudioCacheStore;

public final class AudioCacheDaoImpl implements AudioCacheStore {
    public final q_2 database;
    public final k_2<AudioCache> audioCacheInsertionAdapter;

    public AudioCacheDaoImpl(final q_2 __db) {
        this.database = __db;
        this.audioCacheInsertionAdapter = new k_2<AudioCache>(__db) {
            @Override
            public String b() {
                // nullif(?, 0) turns a uid of 0 into NULL, so SQLite picks the row id; any other
                // uid is stored as given. OR ABORT makes a conflicting row, such as a duplicate
                // uid, fail the statement instead of replacing the existing row.
                return "INSERT OR ABORT INTO `audioCache` (`text`,`audioStream`,`voiceName`,`speechMarksJSON`,`uid`) VALUES (?,?,?,?,nullif(?, 0))";
            }

            @Override
            public void d(e_2 statement, AudioCache entity) {
                // Bind indexes follow the column list above: text 1, voiceName 3, uid 5. Each
                // nullable field takes a separate path when null.
                if (entity.text == null) {
                    statement.B0(1);
                } else {
                    statement.A(1, entity.text);
                }
                if (entity.audioStream == null) {
                    statement.B0(2);
                } else {
                    statement.A(2, entity.audioStream);
                }
                if (entity.voiceName == null) {
                    statement.B0(3);
                } else {
                    statement.A(3, entity.voiceName);
                }
                if (entity.speechMarksJSON == null) {
                    statement.B0(4);
                } else {
                    statement.A(4, entity.speechMarksJSON);
                }
                // uid is a primitive, so it has no null branch; passing 0 means "assign a new id".
                statement.a0(5, entity.uid);
            }
        };
        new AtomicBoolean(false);
    }

    @Override
    public Object insert(final AudioCache audio, d_2<? super Long> continuation) {
        return g_2.c(this.database, true, new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                AudioCacheDaoImpl.this.database.a();
                AudioCacheDaoImpl.this.database.j();
                try {
                    Long rowId = Long.valueOf(AudioCacheDaoImpl.this.audioCacheInsertionAdapter.f(audio));
                    AudioCacheDaoImpl.this.database.o();
                    return rowId;
                } finally {
                    AudioCacheDaoImpl.this.database.k();
                }
            }
        }, continuation);
    }

    @Override
    public Object findAudio(String text, String voiceName, d_2<? super AudioCache> continuation) {
        // SQL "=" never matches NULL, so a null text or voiceName always gives no row and a null
        // result.
        final s_2 statement = s_2.a("SELECT * from audioCache where text = ? and voiceName = ?", 2);
        if (text == null) {
            statement.B0(1);
        } else {
            statement.A(1, text);
        }
        if (voiceName == null) {
            statement.B0(2);
        } else {
            statement.A(2, voiceName);
        }
        CancellationSignal cancellationSignal = new CancellationSignal();
        return g_2.b(this.database, false, cancellationSignal, new Callable<AudioCache>() {
            @Override
            public AudioCache call() throws Exception {
                AudioCache audioCache = null;
                Cursor cursor = c_2.b(AudioCacheDaoImpl.this.database, statement, false, null);
                try {
                    int textIndex = b_2.b(cursor, "text");
                    int audioStreamIndex = b_2.b(cursor, "audioStream");
                    int voiceNameIndex = b_2.b(cursor, "voiceName");
                    int speechMarksIndex = b_2.b(cursor, "speechMarksJSON");
                    int uidIndex = b_2.b(cursor, "uid");
                    // Only the first row is read. With no ORDER BY, SQLite decides which row wins
                    // when several rows share a text and voice. An empty result returns null.
                    if (cursor.moveToFirst()) {
                        String cachedText = cursor.isNull(textIndex) ? null : cursor.getString(textIndex);
                        String audioStream = cursor.isNull(audioStreamIndex) ? null : cursor.getString(audioStreamIndex);
                        String cachedVoiceName = cursor.isNull(voiceNameIndex) ? null : cursor.getString(voiceNameIndex);
                        String speechMarksJSON = cursor.isNull(speechMarksIndex) ? null : cursor.getString(speechMarksIndex);
                        long uid = cursor.getLong(uidIndex);
                        audioCache = new AudioCache(cachedText, audioStream, cachedVoiceName, speechMarksJSON, uid);
                    }
                    return audioCache;
                } finally {
                    // The cursor and statement are released on the found, not-found and exception
                    // paths.
                    cursor.close();
                    statement.c();
                }
            }
        }, continuation);
    }
}
