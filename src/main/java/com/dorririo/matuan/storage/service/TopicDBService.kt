/*
 * Reads and adds topic history rows in AppDatabase via the base class's commit helpers, on
 * AppDatabase's dispatcher.
 */
package com.dorririo.matuan.storage.service

import com.dorririo.matuan.storage.AppDatabase
import unnamed.TopicHistory
import kotlin.coroutines.CoroutineContext

class TopicDBService : BaseDBService() {
    override val context: CoroutineContext
        get() = AppDatabase.getOrCreateDispatcher()

    /**
     * The time argument is passed unchanged to the DAO's history query.
     */
    suspend fun history(time: Long) = commitWithResult {
        AppDatabase.database.topicHistoryDao.history(time)
    }

    suspend fun insertHistory(topic: TopicHistory) = commit {
        AppDatabase.database.topicHistoryDao.insert(topic)
    }
}
