/*
 * Wraps DraftService for draft queries. The callback methods launch on a Main-dispatcher scope and
 * pass each result to a suspend callback, while the suspend methods call the service directly in
 * the caller's coroutine.
 */
package com.dorririo.matuan.ui.publish.draft.database

import com.dorririo.matuan.api.repository.BaseRepository
import com.dorririo.matuan.storage.service.DraftService
import kotlinx.coroutines.CoroutineScope
import unnamed.Draft
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

/**
 * 草稿箱服务
 */
class DraftRepository : BaseRepository() {
    private val scope = CoroutineScope(Dispatchers.Main)
    private val service = DraftService()

    /**
     * 获取未完成的草稿
     */
    fun getUnfinishedDrafts(call: suspend (List<Draft>) -> Unit) {
        scope.launch {
            val list = service.getUnfinishedDrafts()
            call(list)
        }
    }

    /**
     * 加载全部草稿内容
     */
    suspend fun getAllDrafts(): List<Draft> {
        return service.loadAllDrafts()
    }

    /**
     * 异步加载草稿箱并回调
     */
    fun loadDraftBox(call: suspend (Draft?) -> Unit) {
        scope.launch {
            val draftBox = service.getDraftBox()
            // The callback receives null when getDraftBox yields no draft box.
            call(draftBox)
        }
    }

    suspend fun setDraftStatus(id: Long, status: Int) {
        service.updateStatus(id, status)
    }

}
