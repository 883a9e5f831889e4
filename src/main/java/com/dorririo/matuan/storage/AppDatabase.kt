/*
 * Builds and hands out a single Room database stored as mama.db, holding ten entity tables at
 * schema version 8. The database property creates it lazily on first read. It uses the context
 * from ContextProvider, a custom SQLite open-helper factory and a set of hand-written migrations.
 * Each migration runs raw SQL that creates tables and unique indexes, adds columns, or rebuilds a
 * table by copy, drop and rename. Room chains the migrations to bring an older file up to version
 * 8. A single-thread coroutine dispatcher is also created on demand and shared by every caller.
 */
package com.dorririo.matuan.storage

import android.app.ContextProvider
import android.content.Context
import android.database.Cursor
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.newSingleThreadContext
import unnamed.BibleFeedEntity
import unnamed.BiblePostDao
import unnamed.ChatRecord
import unnamed.EntityJsonConverter
import unnamed.FeedItem
import unnamed.LikeSession
import unnamed.MessageConverseDao
import unnamed.MessageDao2
import unnamed.MessageFollow
import unnamed.MessageLikeDao
import unnamed.MessageReview
import unnamed.MsgSession
import unnamed.RecordDao
import unnamed.SearchHistory
import unnamed.TopicHistory
import unnamed.UploadTask

/**
 * The version here must equal the highest migration target, 8. With exportSchema false, Room
 * writes no schema JSON at build time.
 */
@Database(entities = [UploadTask::class, FeedItem::class, TopicHistory::class, MessageReview::class,
    LikeSession::class, SearchHistory::class, ChatRecord::class, BibleFeedEntity::class,
    MessageFollow::class, MsgSession::class], version = 8, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {

    /**
     * Room implements these abstract accessors in the subclass it generates for this database.
     */
    abstract val bibleFeedDao: MessageConverseDao
    abstract val searchHistoryDao: RecordDao
    abstract val feedItemDao: BiblePostDao
    abstract val messageSessionDao: MessageDao2
    abstract val topicHistoryDao: MessageLikeDao

    companion object {

        /**
         * Volatile so that a thread reading instance outside the lock sees a reference fully
         * published by the thread that built it.
         */
        @Volatile
        private var instance: AppDatabase? = null

        /**
         * Guarded only by the monitor of getOrCreateDispatcher. Nothing here resets or closes it
         * once it is created.
         */
        private var dispatcher: ExecutorCoroutineDispatcher? = null;
        /**
         * Used by migration7To8 to parse each stored session string into an object whose unread
         * field seeds the new unread_count column.
         */
        private val sessionMapper = EntityJsonConverter;

        /**
         * Double-checked locking: the fast path returns an existing instance without taking the
         * lock. The second null check inside synchronized stops two threads that both saw null
         * from each building a database.
         */
        val database: AppDatabase
            get() = instance ?: synchronized(this) {
                // The context is fetched only here, on the one call that actually builds the
                // database.
                instance ?: buildDatabase(ContextProvider.get()).also { instance = it }
            }

        /**
         * Room chains these migrations by start and end version. When several start at the same
         * version, it takes the one that reaches furthest, so a version 1 file goes 1To4, 4To5,
         * 5To6, 6To7, 7To8. A stored version with no path to 8 makes the open fail.
         */
        private fun buildDatabase(context: Context): AppDatabase {
            return Room.databaseBuilder(context, AppDatabase::class.java, "mama.db")
                .openHelperFactory(OpenHelperCreator)
                .addMigrations(migration1To2, migration2To3, migration1To3,
                    migration3To4, migration2To4, migration1To4, migration4To5,
                    migration3To5, migration5To6, migration6To7, migration7To8)
                .build()
        }

        /**
         * Synchronized on the companion, so concurrent first calls create only one thread. The !!
         * holds because the field is set just above and never cleared here.
         */
        @Synchronized
        fun getOrCreateDispatcher(): ExecutorCoroutineDispatcher {
            if (dispatcher == null) {
                dispatcher = newSingleThreadContext("MamaRoomMessageThread");
            }
            return dispatcher!!;
        }


        /**
         * Adapts Room's factory interface to MamaOpenHelperFactory, passing the configuration
         * straight through.
         */
        private object OpenHelperCreator : SupportSQLiteOpenHelper.Factory {

            override fun create(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper {
                // A new MamaOpenHelperFactory is built on every create call rather than kept.
                return MamaOpenHelperFactory().create(configuration)
            }
        }

        /**
         * Adds the search-history table. The unique index on content makes a second insert of the
         * same text hit a constraint instead of adding a row.
         */
        val migration1To2: Migration = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.run {
                    execSQL("CREATE TABLE IF NOT EXISTS `SearchHistory` (`cid` INTEGER PRIMARY KEY AUTOINCREMENT, `content` TEXT NOT NULL, `updateTime` INTEGER NOT NULL)")
                    execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_SearchHistory_content` ON `SearchHistory` (`content`)")
                }
            }
        }

        /**
         * Adds MessageConverse keyed by a text id. The unique index on table_bind allows at most
         * one row per bind value.
         */
        val migration2To3: Migration = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.run {
                    execSQL("CREATE TABLE IF NOT EXISTS `MessageConverse` (`id` TEXT NOT NULL, `owner` INTEGER NOT NULL, `type` INTEGER NOT NULL, `subType` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `member` TEXT NOT NULL, `txt` TEXT, `click_type` TEXT, `click_res` TEXT, `link_desc` TEXT, `haveRead` INTEGER NOT NULL, `table_bind` TEXT NOT NULL, `from_id` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                    execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_MessageConverse_table_bind` ON `MessageConverse` (`table_bind`)")
                }
            }
        }

        /**
         * Runs the statements of 1To2 followed by those of 2To3, so a version 1 file reaches 3 in
         * one step.
         */
        val migration1To3: Migration = object : Migration(1, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.run {
                    db.run {
                        execSQL("CREATE TABLE IF NOT EXISTS `SearchHistory` (`cid` INTEGER PRIMARY KEY AUTOINCREMENT, `content` TEXT NOT NULL, `updateTime` INTEGER NOT NULL)")
                        execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_SearchHistory_content` ON `SearchHistory` (`content`)")
                        execSQL("CREATE TABLE IF NOT EXISTS `MessageConverse` (`id` TEXT NOT NULL, `owner` INTEGER NOT NULL, `type` INTEGER NOT NULL, `subType` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `member` TEXT NOT NULL, `txt` TEXT, `click_type` TEXT, `click_res` TEXT, `link_desc` TEXT, `haveRead` INTEGER NOT NULL, `table_bind` TEXT NOT NULL, `from_id` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                        execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_MessageConverse_table_bind` ON `MessageConverse` (`table_bind`)")
                    }
                }
            }
        }

        /**
         * Adds BiblePost with an autoincrement id and a unique index on bindId.
         */
        val migration3To4: Migration = object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.run {
                    execSQL("CREATE TABLE IF NOT EXISTS `BiblePost` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `pid` INTEGER NOT NULL, `owner` INTEGER NOT NULL, `content` TEXT, `order` INTEGER NOT NULL, `bindId` TEXT NOT NULL)")
                    execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_BiblePost_bindId` ON `BiblePost` (`bindId`)")
                }
            }
        }

        /**
         * Combines the statements of 2To3 and 3To4.
         */
        val migration2To4: Migration = object : Migration(2, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.run {
                    execSQL("CREATE TABLE IF NOT EXISTS `MessageConverse` (`id` TEXT NOT NULL, `owner` INTEGER NOT NULL, `type` INTEGER NOT NULL, `subType` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `member` TEXT NOT NULL, `txt` TEXT, `click_type` TEXT, `click_res` TEXT, `link_desc` TEXT, `haveRead` INTEGER NOT NULL, `table_bind` TEXT NOT NULL, `from_id` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                    execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_MessageConverse_table_bind` ON `MessageConverse` (`table_bind`)")
                    execSQL("CREATE TABLE IF NOT EXISTS `BiblePost` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `pid` INTEGER NOT NULL, `owner` INTEGER NOT NULL, `content` TEXT, `order` INTEGER NOT NULL, `bindId` TEXT NOT NULL)")
                    execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_BiblePost_bindId` ON `BiblePost` (`bindId`)")
                }
            }
        }

        /**
         * Combines 1To2, 2To3 and 3To4. IF NOT EXISTS on every CREATE keeps a statement from
         * failing if its table or index is already present.
         */
        val migration1To4: Migration = object : Migration(1, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.run {
                    execSQL("CREATE TABLE IF NOT EXISTS `SearchHistory` (`cid` INTEGER PRIMARY KEY AUTOINCREMENT, `content` TEXT NOT NULL, `updateTime` INTEGER NOT NULL)")
                    execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_SearchHistory_content` ON `SearchHistory` (`content`)")
                    execSQL("CREATE TABLE IF NOT EXISTS `MessageConverse` (`id` TEXT NOT NULL, `owner` INTEGER NOT NULL, `type` INTEGER NOT NULL, `subType` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `member` TEXT NOT NULL, `txt` TEXT, `click_type` TEXT, `click_res` TEXT, `link_desc` TEXT, `haveRead` INTEGER NOT NULL, `table_bind` TEXT NOT NULL, `from_id` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                    execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_MessageConverse_table_bind` ON `MessageConverse` (`table_bind`)")
                    execSQL("CREATE TABLE IF NOT EXISTS `BiblePost` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `pid` INTEGER NOT NULL, `owner` INTEGER NOT NULL, `content` TEXT, `order` INTEGER NOT NULL, `bindId` TEXT NOT NULL)")
                    execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_BiblePost_bindId` ON `BiblePost` (`bindId`)")
                }
            }
        }

        /**
         * Adds the MessageFollow and MsgSession tables and extends MessageConverse with an unread
         * counter.
         */
        val migration4To5: Migration = object : Migration(4, 5) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.run {
                    execSQL("CREATE TABLE IF NOT EXISTS `MessageFollow` (`id` TEXT NOT NULL, `owner` INTEGER NOT NULL, `type` INTEGER NOT NULL, `subType` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `haveRead` INTEGER NOT NULL, `member` TEXT NOT NULL, PRIMARY KEY(`id`))")

                    // SQLite refuses to add a NOT NULL column without a default, so every existing
                    // MessageConverse row gets unreadCount -1.
                    execSQL("ALTER TABLE `MessageConverse` ADD COLUMN `unreadCount` INTEGER NOT NULL DEFAULT -1")

                    execSQL("CREATE TABLE IF NOT EXISTS `MsgSession` (`id` TEXT NOT NULL, `owner` INTEGER NOT NULL, `target_id` INTEGER NOT NULL, `session_type` INTEGER NOT NULL, `session_id` INTEGER NOT NULL, `msg_id` INTEGER NOT NULL, `local_id` INTEGER NOT NULL, `time` INTEGER NOT NULL, `session` TEXT NOT NULL, PRIMARY KEY(`id`))")
                }
            }
        }

        /**
         * Equivalent to running 3To4 and then 4To5.
         */
        val migration3To5: Migration = object : Migration(3, 5) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.run {
                    execSQL("CREATE TABLE IF NOT EXISTS `BiblePost` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `pid` INTEGER NOT NULL, `owner` INTEGER NOT NULL, `content` TEXT, `order` INTEGER NOT NULL, `bindId` TEXT NOT NULL)")
                    execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_BiblePost_bindId` ON `BiblePost` (`bindId`)")

                    execSQL("CREATE TABLE IF NOT EXISTS `MessageFollow` (`id` TEXT NOT NULL, `owner` INTEGER NOT NULL, `type` INTEGER NOT NULL, `subType` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `haveRead` INTEGER NOT NULL, `member` TEXT NOT NULL, PRIMARY KEY(`id`))")

                    execSQL("ALTER TABLE `MessageConverse` ADD COLUMN `unreadCount` INTEGER NOT NULL DEFAULT -1")

                    execSQL("CREATE TABLE IF NOT EXISTS `MsgSession` (`id` TEXT NOT NULL, `owner` INTEGER NOT NULL, `target_id` INTEGER NOT NULL, `session_type` INTEGER NOT NULL, `session_id` INTEGER NOT NULL, `msg_id` INTEGER NOT NULL, `local_id` INTEGER NOT NULL, `time` INTEGER NOT NULL, `session` TEXT NOT NULL, PRIMARY KEY(`id`))")
                }
            }
        }

        /**
         * Rebuilds Feed with a NOT NULL owner column and pid as primary key. Every copied row gets
         * owner 0.
         */
        val migration5To6: Migration = object : Migration(5, 6) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.run {
                    execSQL("CREATE TABLE IF NOT EXISTS `Feed_new` (`pid` TEXT NOT NULL, `ctype` INTEGER NOT NULL, `content` TEXT NOT NULL, `position` INTEGER NOT NULL, `owner` INTEGER NOT NULL, PRIMARY KEY(`pid`))")
                    // Copies only the listed columns and puts the literal 0 in owner. If two old
                    // rows share a pid, this INSERT hits the primary key and the migration throws.
                    execSQL("INSERT INTO `Feed_new` (pid, ctype,content,position,owner) SELECT pid, ctype ,content,position,0 FROM `Feed`")
                    // Feed must be dropped before the rename, because Feed_new cannot take the
                    // name Feed while that table exists.
                    execSQL("DROP TABLE Feed")
                    execSQL("ALTER TABLE `Feed_new` RENAME TO `Feed`")
                }
            }
        }

        /**
         * The column is nullable with no default, so existing MessageLike rows hold NULL in
         * attlike.
         */
        val migration6To7: Migration = object : Migration(6, 7) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.run {
                    execSQL("ALTER TABLE `MessageLike` ADD COLUMN `attlike` TEXT")
                }
            }
        }

        // Rebuilds MsgSession with an unread_count column computed from each stored session
        val migration7To8: Migration = object : Migration(7, 8) {
            override fun migrate(db: SupportSQLiteDatabase) {
                val newTable = "MsgSession_new";
                val oriTable = "MsgSession";

                db.run {
                    // unread_count defaults to 0, but every row copied below supplies its own
                    // value.
                    execSQL("CREATE TABLE IF NOT EXISTS `$newTable` (`id` TEXT NOT NULL, `owner` INTEGER NOT NULL, `target_id` INTEGER NOT NULL, `session_type` INTEGER NOT NULL, `session_id` INTEGER NOT NULL, `msg_id` INTEGER NOT NULL, `local_id` INTEGER NOT NULL, `time` INTEGER NOT NULL, `session` TEXT NOT NULL, `unread_count` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))")

                    // Reads every old row before the old table is dropped. The try/finally closes
                    // the cursor even if parsing or an insert throws partway.
                    val cursor: Cursor = db.query("SELECT * FROM MsgSession")
                    try {
                    // A missing column throws IllegalArgumentException, which aborts the whole
                    // migration.
                    val id = cursor.getColumnIndexOrThrow("id")
                    val owner = cursor.getColumnIndexOrThrow("owner")
                    val target_id = cursor.getColumnIndexOrThrow("target_id")
                    val session_type = cursor.getColumnIndexOrThrow("session_type")
                    val session_id = cursor.getColumnIndexOrThrow("session_id")
                    val msg_id = cursor.getColumnIndexOrThrow("msg_id")
                    val local_id = cursor.getColumnIndexOrThrow("local_id")
                    val time = cursor.getColumnIndexOrThrow("time")
                    val session = cursor.getColumnIndexOrThrow("session")
                    // Issues one INSERT per old row, so the new table ends with the same row count
                    // and ids.
                    while (cursor.moveToNext()) {
                        val idStr: String = cursor.getString(id)
                        if (!cursor.isNull(id)) cursor.getString(id)
                        val ownerL = cursor.getLong(owner)
                        val target_idL = cursor.getLong(target_id)
                        val session_typeL = cursor.getInt(session_type)
                        val session_idL = cursor.getLong(session_id)
                        val msg_idL = cursor.getLong(msg_id)
                        val local_idL = cursor.getLong(local_id)
                        val timeL = cursor.getLong(time)
                        // A NULL session becomes {}, so the NOT NULL column gets text and the
                        // parser gets an empty object rather than null.
                        val sessionL: String = if (cursor.isNull(session)) "{}" else cursor.getString(session)
                        // Bound arguments stop quotes inside the session text from breaking the
                        // statement. The tenth value is the unread count parsed from that same
                        // row's session string.
                        execSQL("INSERT INTO `$newTable` (id, owner, target_id, session_type,session_id,msg_id,local_id, time, session, unread_count) values( ?, ? ,?,?, ?, ?, ?, ?, ?, ? )",
                            arrayOf<Any?>(idStr, ownerL, target_idL, session_typeL, session_idL, msg_idL, local_idL, timeL, sessionL, sessionMapper.parseMessageSession(sessionL).unread))
                    }
                    } finally {
                        // Closed before the DROP below, so no open cursor remains on the table
                        // being removed.
                        cursor.close()
                    }
                    // Dropping MsgSession first frees the name. After the rename, the table has
                    // the old columns plus unread_count.
                    execSQL("DROP TABLE `MsgSession`")
                    execSQL("ALTER TABLE `$newTable` RENAME TO `$oriTable`")
                }
            }
        }
    }

}
