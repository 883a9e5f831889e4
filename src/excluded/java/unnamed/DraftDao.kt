package unnamed

import com.dorririo.matuan.ui.publish.draft.entity.DraftPost

/**
 * Access to the saved publish drafts.
 */
interface DraftDao {
    fun getDrafts(): List<DraftRecord>

    fun getLatestDraft(): DraftRecord?

    fun insertDraft(draft: DraftRecord)

    fun updateStatus(id: Long, status: Int)

    fun updateDraftContent(id: Long, draftPost: DraftPost)

    fun getDraftOfType(id: Long, type: Int): DraftRecord?

    fun getDraft(id: Long): DraftRecord?

    fun deleteDraft(id: Long)

    fun updateDraft(draft: DraftRecord)

    /**
     * Suspending variant of the draft list; callable only from a coroutine or another suspend
     * function.
     */
    suspend fun loadDrafts(): List<DraftRecord>
}
