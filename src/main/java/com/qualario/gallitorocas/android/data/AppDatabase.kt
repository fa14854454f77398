/*
 * Room database holding only the scores table, built lazily as one process-wide instance using
 * double-checked locking in the companion.
 */
package com.qualario.gallitorocas.android.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [ScoreEntity::class], version = 2, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun scoreDao(): ScoreDao

    companion object {
        @Volatile private var instance: AppDatabase? = null

        fun getInstance(context: Context): AppDatabase =
            instance ?: synchronized(this) {
                // The second null check inside the lock stops two threads from building two
                // instances. When the schema version changes, fallbackToDestructiveMigration drops
                // the stored scores instead of migrating them.
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "gallito_rocas.db",
                ).fallbackToDestructiveMigration().build().also { instance = it }
            }
    }
}
