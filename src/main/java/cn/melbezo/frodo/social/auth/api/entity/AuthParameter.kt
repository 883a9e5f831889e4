/*
 * Holds the version, aid, did and mid values, mapped to and from JSON by Gson. @Keep keeps the
 * class out of code shrinking.
 */
package cn.melbezo.frodo.social.auth.api.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class AuthParameter {

    @JvmField
    @SerializedName("version")
    var version: String? = null

    @SerializedName("aid")
    var aid: String? = null

    @JvmField
    @SerializedName("did")
    var did: String? = null

    /**
     * mid stays 0 when the JSON has no mid field.
     */
    @JvmField
    @SerializedName("mid")
    var mid: Long = 0

    /**
     * A null string field prints as null inside the quotes.
     */
    override fun toString(): String {
        return "AuthParameter{" +
                "mid=" + mid +
                ", did='" + did + '\''.toString() +
                ", version='" + version + '\''.toString() +
                ", aid='" + aid + '\''.toString() +
                '}'.toString()
    }
}
