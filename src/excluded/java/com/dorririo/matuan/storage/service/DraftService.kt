package com.dorririo.matuan.storage.service

import com.dorririo.matuan.ui.publish.draft.database.DraftDB
import unnamed.DraftRecord
import kotlin.coroutines.CoroutineContext

class DraftService : BaseDBService() {
    /**
     * Draft calls run on DraftDB's own dispatcher, not the AppDatabase one the other services
     * share.
     */
    override val context: CoroutineContext
        get() = DraftDB.dispatcher

    /**
     * Nullable: callers must handle an empty result.
     */
    suspend fun getDraftBox(): DraftRecord? = commitWithResult {
        DraftDB.database.draftDao().latestDraft
    }

    suspend fun getUnfinishedDrafts(): List<DraftRecord> = commitWithResult {
        DraftDB.database.draftDao().loadDrafts()
    }

    suspend fun loadAllDrafts(): List<DraftRecord> = commitWithResult {
        DraftDB.database.draftDao().drafts
    }

    suspend fun updateStatus(id: Long, status: Int) = commit {
        DraftDB.database.draftDao().updateStatus(id, status)
    }
}
