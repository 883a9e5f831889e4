package cn.melbezo.frodo.social.auth.api.entity

import androidx.annotation.Keep
import unnamed.JsonField

@Keep
class AuthParameter {

    @JvmField
    @JsonField("version")
    var version: String? = null

    @JsonField("aid")
    var aid: String? = null

    @JvmField
    @JsonField("did")
    var did: String? = null

    /**
     * Stays 0 until set.
     */
    @JvmField
    @JsonField("mid")
    var mid: Long = 0

    override fun toString(): String {
        return "AuthParameter{" +
                "mid=" + mid +
                ", did='" + did + '\''.toString() +
                ", version='" + version + '\''.toString() +
                ", aid='" + aid + '\''.toString() +
                '}'.toString()
    }
}
