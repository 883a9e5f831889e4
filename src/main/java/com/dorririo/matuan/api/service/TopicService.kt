package com.dorririo.matuan.api.service

import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.api.entity.Topic
import org.json.JSONObject
import retrofit2.http.Body
import unnamed.PagedResult
import retrofit2.http.POST
import unnamed.TopicClassifyResponse
import unnamed.TopicGroup
import unnamed.TopicPage
import unnamed.TabTopic

/**
 *  话题相关接口
 */
interface TopicService {

    /**
     * 获取话题详情
     */
    @POST("/topic/detail")
    suspend fun detail(@Body json: JSONObject): Topic

    /**
     * 获取所有话题
     */
    @POST("/topic/get_all_topics")
    suspend fun getAllGroups(@Body json: JSONObject): PagedResult<TopicGroup>

    /**
     * 按分类获取话题
     */
    @POST("/topic/get_topics_by_classify")
    suspend fun getTopicByClassify(@Body json: JSONObject): PagedResult<Topic>

    /**
     * 获取所有话题 tab
     */
    @POST("/topic/get_topic_classify")
    suspend fun getClassify(@Body json: JSONObject): TopicClassifyResponse

    /**
     * 获取所有话题 首页
     */
    @POST("/topic/homepage")
    suspend fun getTabTopic(@Body json: JSONObject): TabTopic

    /**
     * 话题 tab 页
     */
    @POST("/topic/tab_page")
    suspend fun topicPage(@Body json: JSONObject): TopicPage

    /**
     * 话题搜索
     */
    @POST("/search/topic")
    suspend fun topicSearch(@Body json: JSONObject): PagedResult<Topic>

    /**
     * 话题对应内容
     */
    @POST("/topic/post_list")
    suspend fun postList(@Body json: JSONObject): PagedResult<Post>

    /**
     * 关注
     */
    @POST("/topic/att")
    suspend fun attTopic(@Body json: JSONObject?)

    /**
     * 取消关注
     */
    @POST("/topic/cancel_att")
    suspend fun cancelAttTopic(@Body json: JSONObject?)

    /**
     * 关注列表
     */
    @POST("/topic/att_list")
    suspend fun attTopicList(@Body json: JSONObject?): PagedResult<Topic>

}
