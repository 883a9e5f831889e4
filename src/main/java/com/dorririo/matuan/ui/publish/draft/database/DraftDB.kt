/*
 * Declares the Room draft database, with one Draft entity at schema version 1, and exposes its
 * DAO. The companion lazily creates one process-wide instance, using the context from
 * ContextProvider and an open helper delegated to MamaOpenHelperFactory. It also lazily creates,
 * separately, one single-thread coroutine dispatcher named "RoomDraftThread".
 */
package com.dorririo.matuan.ui.publish.draft.database

import android.app.ContextProvider
import android.content.Context
import androidx.room.Database
import androidx.room.RoomDatabase
import com.dorririo.matuan.storage.MamaOpenHelperFactory
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import unnamed.Draft
import unnamed.DraftDao
import androidx.room.Room
import androidx.sqlite.db.SupportSQLiteOpenHelper
import kotlinx.coroutines.newSingleThreadContext

/**
 * 草稿箱
 */
@Database(entities = [Draft::class], version = 1, exportSchema = false)
abstract class DraftDB : RoomDatabase() {

    companion object DatabaseProvider {

        @Volatile
        private var instance: DraftDB? = null

        private var dispatcher: ExecutorCoroutineDispatcher? = null

        /**
         * 按需创建数据库
         */
        fun getOrCreateInstance(): DraftDB {
            // Double-checked locking: once the database is built, the volatile read skips the
            // lock, and the second check inside synchronized stops two threads that both saw null
            // from building two databases.
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        val context = ContextProvider.get()
                        val db = buildDatabase(context)
                        instance = db
                    }
                }
            }
            return instance!!
        }

        /**
         * 按需创建DB线程
         */
        @Synchronized
        fun getOrCreateDispatcher(): ExecutorCoroutineDispatcher {
            // @Synchronized guards this plain, non-volatile field, so concurrent callers all
            // receive the same single dispatcher thread.
            if (dispatcher == null) {
                dispatcher = newSingleThreadContext("RoomDraftThread")
            }
            return dispatcher!!
        }

        fun buildDatabase(context: Context): DraftDB {
            return Room
                .databaseBuilder(context, DraftDB::class.java, "draft.db")
                .openHelperFactory(OpenHelperCreator)
                .build()
        }

        private object OpenHelperCreator : SupportSQLiteOpenHelper.Factory {
            override fun create(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper {
                return MamaOpenHelperFactory().create(configuration)
            }
        }
    }

    abstract fun draftDao(): DraftDao
}
