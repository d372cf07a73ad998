/*
 * Keeps one process-wide Room database for local video play history and hands out its DAO; callers
 * go through getInstance, which builds the database on first use and reuses it afterward.
 */
package com.telrilio.parent.module.extension.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [VideoRecordLocal::class], version = 1, exportSchema = false)
abstract class DbHelper : RoomDatabase() {
    abstract fun videoRecordDao(): VideoRecordLocalDao

    companion object {
        /**
         * Volatile so that a thread skipping the lock still sees an instance written by another
         * thread.
         */
        @Volatile
        private var INSTANCE: DbHelper? = null

        private const val DATABASE_NAME = "parent_db"

        /**
         * 获取Sql实例
         */
        fun getInstance(context: Context): DbHelper {
            return INSTANCE ?: synchronized(this) {
                // Checked again inside the lock because two threads can both pass the first null
                // check, and only the first may build. The application context is used so that no
                // Activity is held.
                INSTANCE ?: buildDatabase(context.applicationContext).also { INSTANCE = it }
            }
        }

        /**
         * There are no migrations, so any change of version drops and recreates the table, and all
         * stored play history is lost.
         */
        private fun buildDatabase(appContext: Context): DbHelper {
            //创建数据库并设置为可销毁重建
            return Room.databaseBuilder(appContext, DbHelper::class.java, DATABASE_NAME)
                .fallbackToDestructiveMigration()
                .build()
        }
    }
}
