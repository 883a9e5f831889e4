package cn.melbezo.frodo.social.auth.api.entity

import androidx.annotation.Keep
import unnamed.JsonField

/**
 * Gender is kept as the raw JSON string, not mapped.
 */
@Keep
class WBUserInfo {
    // 昵称
    @JsonField("screen_name")
    var screen_name: String? = null

    // 头像
    @JsonField("profile_image_url")
    var profile_image_url: String? = null

    // 性别
    @JsonField("gender")
    var gender: String? = null
}
