/*
 * Gson target for a Weibo user profile: screen name, profile image URL and gender, each null when
 * missing.
 */
package cn.melbezo.frodo.social.auth.api.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class WBUserInfo {
    // 昵称
    @SerializedName("screen_name")
    var screen_name: String? = null

    // 头像
    @SerializedName("profile_image_url")
    var profile_image_url: String? = null

    // 性别
    @SerializedName("gender")
    var gender: String? = null
}
