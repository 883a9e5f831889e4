/*
 * Shows the unfinished-drafts row: each bind loads unfinished drafts from DraftRepository,
 * corrects their statuses with checkDraftStatus, then either fills DraftContainer or removes the
 * row from the adapter.
 */
package com.dorririo.matuan.ui.tabs.holder

import android.view.View
import com.dorririo.matuan.R
import com.dorririo.matuan.api.entity.MamaDraft
import com.dorririo.matuan.ui.publish.draft.DraftManager
import com.dorririo.matuan.ui.publish.draft.database.DraftRepository
import com.dorririo.matuan.ui.widget.draft.DraftContainer
import unnamed.DraftProgressCache
import unnamed.Draft
import com.zhihu.android.sugaradapter.Layout

@Layout(R.layout.item_draft)
class DraftViewHolder(view: View) : BaseMamaViewHolder<MamaDraft>(view) {

    private val draftContainer = findViewById(R.id.draft_container) as DraftContainer

    private val draftRepository = DraftRepository()

    override fun onUpdateData(data: MamaDraft): Boolean {
        return false
    }

    override fun onBindData(data: MamaDraft) {
        // The callback runs checkDraftStatus before rendering, so the container gets the corrected
        // statuses.
        draftRepository.getUnfinishedDrafts {
            checkDraftStatus(it)
            // With no drafts left, the row hides itself, removes its own item from the parent
            // adapter and clears DraftProgressCache.
            if (it == null || it.isEmpty()) {
                itemView.visibility = View.GONE
                parentAdapter.removeItem(data)
                DraftProgressCache.clear()
            } else {
                itemView.visibility = View.VISIBLE
                draftContainer.setData(it)
            }
        }
    }

    suspend fun checkDraftStatus(drafts: List<Draft>?) {
        if (drafts == null) {
            return
        }
        for (draft in drafts) {
            if (draft.status == 1) {
                // 判断草稿是否 活跃
                if (!DraftManager.containsDraft(draft.id)) {
                    // 草稿在后台
                    draftRepository.setDraftStatus(draft.id, 4)
                    // Also updates the draft object in memory, so the list passed to setData
                    // matches the repository.
                    draft.status = 4
                }
            }
        }
    }

}
