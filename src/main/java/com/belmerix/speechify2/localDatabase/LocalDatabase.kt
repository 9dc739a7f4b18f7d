/*
 * Declares the Room database over eight entity tables, with one DAO getter for each. Entity fields
 * are stored through the shared converters. getInstance lazily builds a single database for the
 * whole process and returns that same object on every later call.
 */
package com.belmerix.speechify2.localDatabase

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import app.localdb.AudioCache
import app.localdb.AudioCacheStore
import app.localdb.DripEvent
import app.localdb.DripEventDao
import app.localdb.PendingRecord
import app.localdb.PendingRecordDao
import app.localdb.PendingRecordFile
import app.localdb.PendingRecordFileDao
import app.localdb.PendingRecordImage
import app.localdb.PendingRecordImageDao
import app.localdb.PendingRecordText
import app.localdb.PendingRecordTextDao
import app.localdb.PendingRecordZenveZo
import app.localdb.PendingRecordZenveZoDao
import app.localdb.ProcessedPage
import app.localdb.ProcessedPageDao
import converters.Converters

/** The app's Room database; its code is the hand-kept LocalDatabase_Impl (no room-compiler). */
@Database(
    entities = [
        PendingRecord::class, PendingRecordImage::class, ProcessedPage::class, PendingRecordFile::class,
        PendingRecordText::class, PendingRecordZenveZo::class, AudioCache::class, DripEvent::class,
    ],
    version = 17,
    exportSchema = false,
)
/**
 * Converters lets the entities hold field types that Room cannot store on its own.
 */
@TypeConverters(Converters::class)
abstract class LocalDatabase : RoomDatabase() {
    abstract fun getAudioCacheDao(): AudioCacheStore
    abstract fun getDripEventDao(): DripEventDao
    abstract fun getPendingRecordItemsDao(): PendingRecordDao
    abstract fun getPendingRecordFileDao(): PendingRecordFileDao
    abstract fun getPendingRecordImageDao(): PendingRecordImageDao
    abstract fun getPendingRecordTextDao(): PendingRecordTextDao
    abstract fun getPendingRecordZenveZoDao(): PendingRecordZenveZoDao
    abstract fun getProcessedPageDao(): ProcessedPageDao

    companion object {
        const val NAME = "local_database"

        /**
         * Volatile makes the write in getInstance visible to other threads' unlocked first read.
         */
        @Volatile
        private var instance: LocalDatabase? = null

        /** The app-wide database; AppComponent provides it (and its DAOs) from here. */
        @JvmStatic
        fun getInstance(context: Context): LocalDatabase =
            instance ?: synchronized(this) {
                // A second null check under the lock keeps two racing threads from building two
                // databases. The application context keeps no Activity alive. Since no migrations
                // are added, a version change wipes and recreates every table.
                instance ?: Room.databaseBuilder(context.applicationContext, LocalDatabase::class.java, NAME)
                    .fallbackToDestructiveMigration(true)
                    .build().also { instance = it }
            }
    }
}
