/*
 * Exposes draft queries and a status change as suspend calls, each wrapped in the base class's
 * commit or commitWithResult, using DraftDB's dispatcher as context.
 */
package com.dorririo.matuan.storage.service

import com.dorririo.matuan.ui.publish.draft.database.DraftDB
import unnamed.Draft
import kotlin.coroutines.CoroutineContext

class DraftService : BaseDBService() {
    /**
     * This is a getter rather than a stored field, so getOrCreateDispatcher is called again on
     * every read of context.
     */
    override val context: CoroutineContext
        get() = DraftDB.getOrCreateDispatcher()

    suspend fun getDraftBox(): Draft? = commitWithResult {
        DraftDB.getOrCreateInstance().draftDao().getLatestDraft()
    }

    suspend fun getUnfinishedDrafts(): List<Draft> = commitWithResult {
        DraftDB.getOrCreateInstance().draftDao().loadDrafts()
    }

    suspend fun loadAllDrafts(): List<Draft> = commitWithResult {
        DraftDB.getOrCreateInstance().draftDao().getDrafts()
    }

    /**
     * Writes go through commit; the three reads above use commitWithResult.
     */
    suspend fun updateStatus(id: Long, status: Int) = commit {
        DraftDB.getOrCreateInstance().draftDao().updateStatus(id, status)
    }
}
