/*
 * Gson target for a WeChat token response. It holds the access and refresh tokens, openid and
 * scope, or errcode and errmsg when the response reports an error.
 */
package cn.melbezo.frodo.social.auth.api.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class WXToken {

    @SerializedName("access_token")
    var access_token: String? = null

    /**
     * This is kept as a String, and Gson reads a JSON number into it as text.
     */
    @SerializedName("expires_in")
    var expires_in: String? = null

    @SerializedName("refresh_token")
    var refresh_token: String? = null

    @SerializedName("openid")
    var openid: String? = null

    @SerializedName("scope")
    var scope: String? = null

    /**
     * err_code stays 0 when the JSON has no errcode field.
     */
    @SerializedName("errcode")
    var err_code: Int = 0

    @SerializedName("errmsg")
    var err_msg: String? = null

    /**
     * Every field is printed, with the tokens in full and err_code quoted like the strings.
     */
    override fun toString(): String {
        return "WXToken{" +
                "access_token='" + access_token + '\''.toString() +
                ", expires_in='" + expires_in + '\''.toString() +
                ", refresh_token='" + refresh_token + '\''.toString() +
                ", openid='" + openid + '\''.toString() +
                ", scope='" + scope + '\''.toString() +
                ", err_code='" + err_code + '\''.toString() +
                ", err_msg='" + err_msg + '\''.toString() +
                '}'.toString()
    }
}
