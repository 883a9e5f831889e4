package cn.melbezo.frodo.social.auth.api.entity

import androidx.annotation.Keep
import unnamed.JsonField

/**
 * Property names copy the JSON keys, so figureurl_qq_1 keeps its form.
 */
@Keep
class QQUserInfo {

    // 昵称
    @JsonField("nickname")
    var nickname: String? = null

    // 头像
    @JsonField("figureurl_qq_1")
    var figureurl_qq_1: String? = null

    // 性别
    @JsonField("gender")
    var gender: String? = null
}
