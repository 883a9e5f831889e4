/*
 * Shows one DraftItem row per draft and rebuilds the rows only when the list has changed. setData
 * compares the new list with the last one it rendered, by position, on id, status, error and
 * updateTime. A size change, any differing field, or null or empty input clears both the rows and
 * DraftProgressCache. New rows are built only when the container is left empty.
 */
package com.dorririo.matuan.ui.widget.draft

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.LinearLayoutCompat
import unnamed.DraftProgressCache
import unnamed.Draft
import unnamed.XlogHelper

/**
 * 帖子草稿列表 ViewGroup
 */
class DraftContainer : LinearLayoutCompat {

    /**
     * The list last rendered, kept only so the next setData call can compare against it.
     */
    private var drafts: List<Draft>? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun setData(data: List<Draft>?) {
        if (data == null || data.isEmpty()) {
            clearViews()
            return
        }

        val oldDrafts = drafts
        if (oldDrafts != null) {
            if (oldDrafts.size != data.size) {
                clearViews()
            } else {
                for (i in data.indices) {
                    val oldDraft = oldDrafts[i]
                    val newDraft = data[i]
                    if (oldDraft.id != newDraft.id
                        || oldDraft.status != newDraft.status
                        || oldDraft.error != newDraft.error
                        || oldDraft.updateTime != newDraft.updateTime
                    ) {
                        clearViews()
                        break
                    }
                }
            }
        }
        // Rows survive only when nothing above cleared them. For example, the same three drafts
        // with equal fields leave childCount at 3, so the update is skipped.
        if (childCount > 0) {
            XlogHelper.logDebug("Draft", " drafts is the same. skip update")
            return
        }

        // The cache is cleared before the new items are built, because each DraftItem's init
        // registers its listener with the cache and reads its progress from it.
        DraftProgressCache.clear()
        drafts = data
        data.forEach { draft ->
            addView(DraftItem(context, draft))
        }
    }

    fun clearViews() {
        DraftProgressCache.clear()
        removeAllViews()
    }
}
