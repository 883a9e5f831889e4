/*
 * Gson target for a WeChat user profile: nickname, headimgurl avatar and sex, each a nullable
 * String.
 */
package cn.melbezo.frodo.social.auth.api.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class WXUserInfo {
    // 昵称
    @SerializedName("nickname")
    var nickname: String? = null

    // 头像
    @SerializedName("headimgurl")
    var headimgurl: String? = null

    // 性别
    @SerializedName("sex")
    var sex: String? = null
}
