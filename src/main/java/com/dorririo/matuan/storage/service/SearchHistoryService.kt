/*
 * Manages search history rows in AppDatabase, with deletes and inserts through commit and the
 * time-based query through commitWithResult.
 */
package com.dorririo.matuan.storage.service

import com.dorririo.matuan.storage.AppDatabase
import unnamed.SearchHistory
import kotlin.coroutines.CoroutineContext

class SearchHistoryService : BaseDBService() {
    override val context: CoroutineContext
        get() = AppDatabase.getOrCreateDispatcher()

    suspend fun deleteAll() = commit {
        AppDatabase.database.searchHistoryDao.deleteAll()
    }

    suspend fun deleteSearchById(id: Long) = commit {
        AppDatabase.database.searchHistoryDao.deleteById(id)
    }

    suspend fun insertHistory(insert: SearchHistory) = commit {
        AppDatabase.run {
            database.searchHistoryDao.insert(insert)
            // The trim runs right after the insert inside the same commit block, so the new row is
            // already present when trimHistory runs.
            database.searchHistoryDao.trimHistory()
        }
    }

    /**
     * The time argument is passed unchanged to the DAO query.
     */
    suspend fun searchHistory(time: Long) = commitWithResult {
        AppDatabase.database.searchHistoryDao.searchHistory(time)
    }
}
