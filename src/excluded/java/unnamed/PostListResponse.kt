package unnamed

import com.dorririo.matuan.api.entity.Post

class PostListResponse {

  /**
   * Both fields can only be set inside this class. posts stays null and assesCount stays 0 if
   * nothing sets them.
   */
  @field:pt1("list")
  var posts: List<Post>? = null
    private set

  @field:pt1("asses_cnt")
  var assesCount = 0
    private set
}
