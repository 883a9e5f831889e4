package cn.melbezo.frodo.social.auth.api.entity

import androidx.annotation.Keep
import unnamed.JsonField

@Keep
class WXToken {

    @JsonField("access_token")
    var access_token: String? = null

    /**
     * Held as a string, so convert it before doing time arithmetic.
     */
    @JsonField("expires_in")
    var expires_in: String? = null

    @JsonField("refresh_token")
    var refresh_token: String? = null

    @JsonField("openid")
    var openid: String? = null

    @JsonField("scope")
    var scope: String? = null

    /**
     * Stays 0 when errcode is absent; the string fields stay null instead.
     */
    @JsonField("errcode")
    var err_code: Int = 0

    @JsonField("errmsg")
    var err_msg: String? = null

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
