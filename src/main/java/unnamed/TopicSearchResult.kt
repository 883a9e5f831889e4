package unnamed

import com.google.gson.annotations.SerializedName

/**
 * A page of topic search hits (`/search/search_topic`): the hits, the next cursor and whether there
 * is more (1).
 */
class TopicSearchResult(
    @SerializedName("list") val list: List<TopicSearchItem>? = null,
    @SerializedName("cursor") val cursor: Int = 0,
    @SerializedName("more") val more: Int = 0
)
