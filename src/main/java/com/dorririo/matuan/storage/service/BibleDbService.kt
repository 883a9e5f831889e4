/*
 * Wraps the bible feed DAO of AppDatabase so that every read and write runs on the database
 * dispatcher through the base class helpers. Reads return their DAO result through
 * commitWithResult, and writes suspend through commit until the DAO call returns. Posts are
 * deleted and updated by their id.
 */
package com.dorririo.matuan.storage.service

import com.dorririo.matuan.Mama
import com.dorririo.matuan.MamaSharedPreferences
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.storage.AppDatabase
import kotlin.coroutines.CoroutineContext
import unnamed.BibleFeedEntity

class BibleDbService : BaseDBService() {

    /**
     * This is a getter, so getOrCreateDispatcher is called on each access to context rather than
     * once.
     */
    override val context: CoroutineContext
        get():CoroutineContext =  AppDatabase.getOrCreateDispatcher()

    suspend fun getBibleFeeds(from: Int, pageNum: Int): List<BibleFeedEntity> {
        return commitWithResult {
            AppDatabase.database.bibleFeedDao.bibleFeeds(from, pageNum)
        }
    }

    suspend fun getMinOrderList(limit: Int): List<BibleFeedEntity> {
        return commitWithResult {
            AppDatabase.database.bibleFeedDao.minOrderList(limit)
        }
    }

    suspend fun getCount(): Int {
        return commitWithResult {
            AppDatabase.database.bibleFeedDao.getCount()
        }
    }

    suspend fun insertBiblePost(bibles: List<BibleFeedEntity>) {
        commit {
            AppDatabase.database.bibleFeedDao.insertAll(bibles)
            // After the insert, the bible_is_new flag in the Usage preferences is set to false,
            // and apply writes it asynchronously.
            Mama.AppHost.getPreferences(MamaSharedPreferences.Usage.name).edit().putBoolean("bible_is_new", false).apply()
        }
    }

    suspend fun getMAXOrder(): Int {
        return commitWithResult {
            AppDatabase.database.bibleFeedDao.maxOrder()
        }
    }

    suspend fun getMinOrder(): Int {
        return commitWithResult {
            AppDatabase.database.bibleFeedDao.minOrder()
        }
    }

    suspend fun insertFlag(record: BibleFeedEntity) {
        return commit {
            AppDatabase.database.bibleFeedDao.insertFlag(record)
        }
    }

    suspend fun deleteBiblePost(post: Post) {
        commit {
            AppDatabase.database.bibleFeedDao.delete(post.id)
        }
    }

    suspend fun deleteSingle(bindId: String, owner: Long) {
        return commit {
            AppDatabase.database.bibleFeedDao.deleteByBind(bindId, owner)
        }
    }

    /**
     * The whole post is passed along with its id, so the DAO receives both the key and the new
     * values.
     */
    suspend fun updateBiblePost(post: Post) {
        commit {
            AppDatabase.database.bibleFeedDao.update(post.id, post)
        }
    }

}
