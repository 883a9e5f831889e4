package cn.melbezo.frodo.social.auth.api.entity

import androidx.annotation.Keep
import unnamed.JsonField

/**
 * sex is a string, exactly as read from JSON.
 */
@Keep
class WXUserInfo {
    // 昵称
    @JsonField("nickname")
    var nickname: String? = null

    // 头像
    @JsonField("headimgurl")
    var headimgurl: String? = null

    // 性别
    @JsonField("sex")
    var sex: String? = null
}
