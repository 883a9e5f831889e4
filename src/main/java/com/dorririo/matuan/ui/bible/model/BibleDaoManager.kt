/*
 * Deletes and updates locally stored posts by their id. Each call runs on the IO dispatcher, so
 * coroutines on the main thread can call it without blocking it.
 */
package com.dorririo.matuan.ui.bible.model

import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.storage.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BibleDaoManager {
    suspend fun deleteBiblePost(post: Post): Unit = withContext(Dispatchers.IO) {
        AppDatabase.database.bibleFeedDao.delete(post.id)
    }

    suspend fun updateBiblePost(post: Post): Unit = withContext(Dispatchers.IO) {
        AppDatabase.database.bibleFeedDao.update(post.id, post)
    }
}
