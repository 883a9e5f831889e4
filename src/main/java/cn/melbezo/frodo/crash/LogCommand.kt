/*
 * Gson fills this plain data holder from the JSON keys named in each SerializedName. @Keep stops
 * code shrinking from renaming those fields.
 */
package cn.melbezo.frodo.crash

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class LogCommand {
    @field:SerializedName("type")
    var type = 0

    @field:SerializedName("mid")
    var mid: Long = 0

    @field:SerializedName("max_size")
    var maxSize = 0

    @field:SerializedName("cellular")
    var cellular = 0

    @field:SerializedName("clientid")
    var clientId: String? = null

    @field:SerializedName("mask")
    var mask = 0

    @field:SerializedName("opid")
    var opid: String? = null

}
