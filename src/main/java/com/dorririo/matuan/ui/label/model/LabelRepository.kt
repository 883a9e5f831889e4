/*
 * Fetches label data from the server and keeps a per-user history of recently used labels in
 * shared preferences. Each network method builds a JSON body and hands the service call to apiCall
 * from BaseRepository, which produces the result. The service is created lazily the first time it
 * is used. saveHistoryLabels is local only: it merges new labels into the stored history and keeps
 * the newest five.
 */
package com.dorririo.matuan.ui.label.model

import androidx.core.content.edit

import com.dorririo.matuan.Mama
import com.dorririo.matuan.MamaSharedPreferences
import com.dorririo.matuan.api.entity.Label
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.api.repository.BaseRepository
import com.dorririo.matuan.api.service.LabelService

import org.json.JSONArray
import org.json.JSONObject

import unnamed.AccountHolder
import unnamed.JsonMapper
import unnamed.JsonSigner
import unnamed.LabelSquareConf
import unnamed.Logger
import unnamed.PagedResult

class LabelRepository : BaseRepository() {
    /**
     * The service is built once, on the first read of service, and reused afterwards.
     */
    private val serviceLazy = lazy {
        createService(LabelService::class.java)
    }
    val service: LabelService
        get() = serviceLazy.value

    suspend fun fetchLabelDetail(lid: Long): Label {
        return apiCall {
            service.fetchLabelDetail(JSONObject().apply {
                put("lid", lid)
            })
        }
    }

    suspend fun fetchLabelSquareList(): LabelSquareConf {
        return apiCall {
            service.fetchLabelList(JSONObject())
        }
    }

    suspend fun fetchPost(tid: Long, cursor: String, sortType: String, from: String, cur: String): PagedResult<Post> {
        return apiCall {
            service.postList(JSONObject().apply {
                // The id goes to the server under the key lid, while fetchRecLabels sends its id
                // as tid.
                put("lid", tid)
                put("cursor", cursor)
                put("from_page", from)
                put("cur_page", cur)
                put("sort_type", sortType)
            })
        }
    }

    suspend fun fetchRecLabels(tid: Long): PagedResult<Label> {
        return apiCall {
            service.fetchRecLabels(JSONObject().apply {
                put("tid", tid)
            })
        }
    }


    fun <S> createService(c: Class<S>): S {
        return JsonSigner.create(c)
    }

    fun saveHistoryLabels(list: List<Label>) {
        try {
            // An empty list returns before preferences are read, so the history is left untouched.
            if (list.isEmpty()) return
            // The stored set is copied because a set returned by SharedPreferences must not be
            // modified. The key includes the current user id, so each account has its own history.
            val set = Mama.AppHost.getPreferences(MamaSharedPreferences.Usage.name)
                .getStringSet("__key_publish_label_history" + AccountHolder.getUserId(), null)
                ?.let { HashSet(it) } ?: HashSet<String>()
            val result = ArrayList<Label>()
            set.forEach {
                Logger.d("history_label","result" + it)
                result += JsonMapper.fromJson(it, Label::class.java)
            }

            list.forEach { item ->
                if (result.contains(item)) {
                    Logger.d("history_label","remove" + item)
                    result.remove(item)
                }
                item.time = System.currentTimeMillis()
                result += item
                Logger.d("history_label","remove" + item)

            }
            // Sorts newest first. With four stored labels and three new ones, the three new labels
            // come first and the two newest stored labels fill the remaining slots.
            result.sortWith(kotlin.Comparator { o1, o2 ->
                // 按照时间降序排列
                return@Comparator if (o2 != null) o2.time.compareTo(o1?.time ?: 0L) else 0
            })
            set.clear()
            // only the five most recent labels are kept
            var count = 0
            result.forEach {
                if (count < 5) {
                    it.enabled = true
                    set += JsonMapper.toJson(it)
                    count++
                }
            }
            Mama.AppHost.getPreferences(MamaSharedPreferences.Usage.name).edit {
                putStringSet("__key_publish_label_history" + AccountHolder.getUserId(), set)
            }
        } catch (e: Exception) {
            // Any failure, such as stored JSON that cannot be parsed, is logged before the write,
            // so the history stays as it was.
            Logger.i("saveHisToryLabel", e)
        }
    }

    suspend fun searchLabel(label: String, cursor: String) = apiCall {
        service.labelSearch(JSONObject().apply {
            put("search_text", label)
            put("cursor", cursor)
        })
    }

    suspend fun createLabel(label: String) = apiCall {
        service.createLabel(JSONObject().apply {
            put("txt", label)
        })
    }

    suspend fun validLabel(labels: List<Label>) = apiCall {
        service.validLabels(JSONObject().apply {
            val array = JSONArray()
            labels.forEach {
                array.put(it.id)
            }
            // Only the ids are sent, in list order. An empty list sends an empty array.
            put("lids", array)
        })
    }

}
