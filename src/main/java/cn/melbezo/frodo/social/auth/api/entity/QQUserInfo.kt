/*
 * Gson target for a QQ user profile: nickname, figureurl_qq_1 avatar and gender, each null when
 * missing.
 */
package cn.melbezo.frodo.social.auth.api.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class QQUserInfo {

    // 昵称
    @SerializedName("nickname")
    var nickname: String? = null

    // 头像
    @SerializedName("figureurl_qq_1")
    var figureurl_qq_1: String? = null

    // 性别
    @SerializedName("gender")
    var gender: String? = null
}
