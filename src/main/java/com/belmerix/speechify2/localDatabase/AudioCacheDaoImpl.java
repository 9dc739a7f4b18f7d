/*
 * Caches speech audio per text and voice in the Room table audio_cache and looks it up again. The
 * constructor builds an insertion adapter that holds the INSERT statement and the way an
 * AudioCache's fields bind to it. insert runs that adapter inside a write transaction. findAudio
 * runs a SELECT on the same database and maps the first matching row back to an AudioCache. Both
 * methods hand a Callable and the caller's Continuation to CoroutinesRoom.execute, so the returned
 * Object is whatever that call yields for the suspended caller.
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

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.coroutines.Continuation;

import app.localdb.AudioCache;
import app.localdb.AudioCacheStore;

public final class AudioCacheDaoImpl implements AudioCacheStore {
    /**
     * Shared by the insertion adapter and both queries; every read and write in this class goes
     * through it.
     */
    public final RoomDatabase database;
    public final EntityInsertionAdapter<AudioCache> audioCacheInsertionAdapter;

    public AudioCacheDaoImpl(final RoomDatabase __db) {
        this.database = __db;
        // Binding positions follow the column list in createQuery: 1 to 4 are the string columns
        // and 5 is the uid.
        this.audioCacheInsertionAdapter = new EntityInsertionAdapter<AudioCache>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns a uid of 0 into NULL, so SQLite picks the row id; any other
                // uid is stored as given. OR REPLACE (the DAO's conflict strategy) replaces a row
                // with the same uid.
                return "INSERT OR REPLACE INTO `audio_cache` (`text`,`audioStream`,`voiceName`,`speechMarksJSON`,`uid`) VALUES (?,?,?,?,nullif(?, 0))";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, AudioCache entity) {
                // Each nullable string field is bound as SQL NULL when absent and as text
                // otherwise.
                if (entity.text == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.text);
                }
                if (entity.audioStream == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.audioStream);
                }
                if (entity.voiceName == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.voiceName);
                }
                if (entity.speechMarksJSON == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.speechMarksJSON);
                }
                // The uid is a primitive and is always bound. A value of 0 reaches nullif in the
                // SQL and becomes NULL.
                statement.bindLong(5, entity.uid);
            }
        };
        new AtomicBoolean(false);
    }

    @Override
    public Object insert(final AudioCache audio, Continuation<? super Long> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                // The blocking database calls below are refused on the main thread.
                AudioCacheDaoImpl.this.database.assertNotMainThread();
                AudioCacheDaoImpl.this.database.beginTransaction();
                try {
                    Long rowId = Long.valueOf(AudioCacheDaoImpl.this.audioCacheInsertionAdapter.insertAndReturnId(audio));
                    // Without this mark, endTransaction rolls the insert back instead of
                    // committing it.
                    AudioCacheDaoImpl.this.database.setTransactionSuccessful();
                    return rowId;
                } finally {
                    AudioCacheDaoImpl.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object findAudio(String text, String voiceName, Continuation<? super AudioCache> continuation) {
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * from audio_cache where text = ? and voiceName = ?", 2);
        // A null argument is bound as NULL, and in SQL text = NULL matches nothing. For example,
        // findAudio(null, "v") finds no row and yields null.
        if (text == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, text);
        }
        if (voiceName == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, voiceName);
        }
        CancellationSignal cancellationSignal = new CancellationSignal();
        // The false flag means the query runs outside a transaction. The signal lets
        // CoroutinesRoom cancel the work when the coroutine is cancelled.
        return CoroutinesRoom.execute(this.database, false, cancellationSignal, new Callable<AudioCache>() {
            @Override
            public AudioCache call() throws Exception {
                AudioCache audioCache = null;
                Cursor cursor = DBUtil.query(AudioCacheDaoImpl.this.database, statement, false, null);
                try {
                    // Columns are located by name, so SELECT * can return them in any order; a
                    // missing column throws here.
                    int textIndex = CursorUtil.getColumnIndexOrThrow(cursor, "text");
                    int audioStreamIndex = CursorUtil.getColumnIndexOrThrow(cursor, "audioStream");
                    int voiceNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "voiceName");
                    int speechMarksIndex = CursorUtil.getColumnIndexOrThrow(cursor, "speechMarksJSON");
                    int uidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uid");
                    // Only the first row is read, and any further matches are ignored. An empty
                    // result leaves audioCache null.
                    if (cursor.moveToFirst()) {
                        String cachedText = cursor.isNull(textIndex) ? null : cursor.getString(textIndex);
                        String audioStream = cursor.isNull(audioStreamIndex) ? null : cursor.getString(audioStreamIndex);
                        String cachedVoiceName = cursor.isNull(voiceNameIndex) ? null : cursor.getString(voiceNameIndex);
                        String speechMarksJSON = cursor.isNull(speechMarksIndex) ? null : cursor.getString(speechMarksIndex);
                        // The uid is read without a null check, unlike the string columns.
                        long uid = cursor.getLong(uidIndex);
                        audioCache = new AudioCache(cachedText, audioStream, cachedVoiceName, speechMarksJSON, uid);
                    }
                    return audioCache;
                } finally {
                    // The cursor is closed and the pooled query is released even when mapping
                    // throws; the statement must not be used after release.
                    cursor.close();
                    statement.release();
                }
            }
        }, continuation);
    }
}
