/*
 * Gson fills both fields by reflection under the keys list and asses_cnt; outside code can only
 * read them.
 */
package unnamed

import com.google.gson.annotations.SerializedName
import com.dorririo.matuan.api.entity.Post

class PostListResponse {

  @field:SerializedName("list")
  var posts: List<Post>? = null
    private set

  @field:SerializedName("asses_cnt")
  var assesCount = 0
    private set
}
