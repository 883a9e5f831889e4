/*
 * Stores and reads feed items in AppDatabase: attention feeds keyed by an account id, the full
 * feed list, a bulk replace, and a helper that wraps one post into a feed item. Reads go through
 * commitWithResult and writes through commit, all using AppDatabase's dispatcher as context.
 */
package com.dorririo.matuan.storage.service

import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.storage.AppDatabase
import unnamed.AccountHolder
import unnamed.FeedItem
import kotlin.coroutines.CoroutineContext

class FeedDBService : BaseDBService() {
    /**
     * Evaluated on every access, so getOrCreateDispatcher runs each time context is read.
     */
    override val context: CoroutineContext
        get() = AppDatabase.getOrCreateDispatcher()

    /**
     * 该接口用于新增关注页的数据
     * @param feeds List<FeedEntity>
     */
    suspend fun addAttentionFeeds(feeds: List<FeedItem>, mid: Long) = commit {
        AppDatabase.database.feedItemDao.insertAttentionFeeds(feeds, mid)
    }

    suspend fun getAttentionFeeds(mid: Long) = commitWithResult {
        AppDatabase.database.feedItemDao.getAttentionFeeds(mid)
    }

    suspend fun getFeeds() = commitWithResult {
        AppDatabase.database.feedItemDao.allFeeds()
    }

    /**
     * The item id joins the post id and the current user id as text, e.g. post 12 and user 34 give
     * "1234".
     */
    suspend fun insertUserAdd(post: Post) = commit {
        val list = arrayListOf(
            FeedItem(
                "${post.id}${AccountHolder.getUserId()}",
                1,
                post,
                0,
                AccountHolder.getUserId()
            )
        )
        // The single item is placed in a list because insertFeeds takes a list.
        AppDatabase.database.feedItemDao.insertFeeds(list)
    }

    suspend fun replaceFeeds(feeds: List<FeedItem>) = commit {
        AppDatabase.database.feedItemDao.replaceFeeds(feeds)
    }
}
