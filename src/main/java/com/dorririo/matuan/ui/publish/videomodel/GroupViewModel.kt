/*
 * Loads topic groups and home-tab topics and labels through TopicRepository inside viewModelScope,
 * hands the results to callbacks, and caches each list as JSON in the Usage preferences under
 * three keys. The load methods read those caches back synchronously. getAllGroupsList replays the
 * cache before fetching, so its callback can run twice. Cancellation is rethrown so the work ends
 * with the ViewModel, and other failures go to the error callbacks.
 */
package com.dorririo.matuan.ui.publish.videomodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorririo.matuan.Mama
import com.dorririo.matuan.MamaSharedPreferences
import com.dorririo.matuan.api.EmptyResultException
import com.dorririo.matuan.api.NoConnectivityException
import com.dorririo.matuan.api.entity.Label
import com.dorririo.matuan.api.entity.Topic
import com.dorririo.matuan.ui.topic.model.TopicRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import unnamed.BibleDataListener
import unnamed.JsonMapper
import unnamed.TopicGroup

class GroupViewModel : ViewModel() {

    val repository: TopicRepository = TopicRepository()

    fun getAllGroups(listener: BibleDataListener<TopicGroup>) {
        viewModelScope.launch {
            val result = try {
                repository.getAllGroups()
            } catch (error: Exception) {
                // Rethrowing keeps cancellation, such as the ViewModel being cleared, from being
                // reported as a load error.
                if (error is CancellationException) throw error
                listener.onError(error)
                return@launch
            }
            try {
                // isEmpty() != false is true for both a null list and an empty one, so both cases
                // report EmptyResultException.
                if (result.list?.isEmpty() != false) {
                    listener.onError(EmptyResultException(""))
                    return@launch
                }
                // The listener is called before the cache is written. A failure while serializing
                // or saving therefore reaches onError after onDataLoaded has already run.
                listener.onDataLoaded(result.list!!, false)
                val history = JsonMapper.toJson(result.list)
                Mama.getPreferences(MamaSharedPreferences.Usage.name)
                    .edit()
                    .putString("__key_publish_topic_history", history)
                    .apply()
            } catch (error: Exception) {
                listener.onError(error)
            }
        }
    }

    fun getAllGroupsList(call: (List<Topic>?, List<Label>?) -> Unit, error: (Throwable) -> Unit) {
        viewModelScope.launch {
            try {
                // Cached data reaches call first, possibly as two nulls, and fresh data follows if
                // the fetch succeeds.
                loadCachedGroups(call)
                val result = repository.getTabTopic()
                // The result is rejected only when both lists are null or empty. For example,
                // empty topics with one label still proceeds.
                if (result.topics?.isEmpty() != false && result.labels?.isEmpty() != false) {
                    error(EmptyResultException(""))
                    return@launch
                }
                // Each cache key is rewritten only when its list is non-null. A null list keeps
                // the old cache, while an empty list overwrites it.
                result.topics?.let {
                    val resultJson = JsonMapper.toJson(it)
                    Mama.getPreferences(MamaSharedPreferences.Usage.name)
                        .edit()
                        .putString("__key_home_topic_history", resultJson)
                        .apply()
                }
                result.labels?.let {
                    val labelListJson = JsonMapper.toJson(it)
                    Mama.getPreferences(MamaSharedPreferences.Usage.name)
                        .edit()
                        .putString("__key_home_labels_history", labelListJson)
                        .apply()
                }
                call.invoke(result.topics, result.labels)
            } catch (it: Throwable) {
                // A failure from call itself is reported through error as well.
                if (it is CancellationException) throw it
                // Every other Throwable becomes NoConnectivityException with the original as cause,
                // including one thrown by call.
                error(NoConnectivityException("网络不给力，请检查网络设置", it))
            }
        }
    }

    // Hands the cached topics and labels to the callback; read failures are ignored.
    fun loadCachedGroups(call: (List<Topic>?, List<Label>?) -> Unit) {
        try {
            val history = Mama
                .getPreferences(MamaSharedPreferences.Usage.name)
                .getString("__key_home_topic_history", "")
            // A missing key reads back as the default and becomes null without parsing.
            val topics = if (history.isNullOrEmpty()) null else JsonMapper.parseList(
                history,
                Topic::class.java
            )
            val labelHistory = Mama
                .getPreferences(MamaSharedPreferences.Usage.name)
                .getString("__key_home_labels_history", "")
            val labels = if (labelHistory.isNullOrEmpty()) null else JsonMapper.parseList(
                labelHistory,
                Label::class.java
            )
            // Because call runs inside this try, an exception it throws is swallowed here,
            // including when reached from getAllGroupsList.
            call(topics, labels)
        } catch (e: Exception) {
        }
    }

    fun loadCachedPublishTopics(call: (List<TopicGroup>) -> Unit) {
        try {
            val history = Mama
                .getPreferences(MamaSharedPreferences.Usage.name)
                .getString("__key_publish_topic_history", "")
            // Unlike loadCachedGroups, there is no empty check before parsing. If parseList
            // throws, the catch below skips call entirely.
            val topics = JsonMapper.parseList(
                history,
                TopicGroup::class.java
            )
            call(topics)
        } catch (e: Exception) {
        }
    }
}
