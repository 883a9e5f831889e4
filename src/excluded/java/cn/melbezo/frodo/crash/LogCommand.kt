package cn.melbezo.frodo.crash

import androidx.annotation.Keep
import unnamed.d31

@Keep
class LogCommand {
    @field:d31("type")
    var type = 0

    @field:d31("mid")
    var mid: Long = 0

    @field:d31("max_size")
    var maxSize = 0

    @field:d31("cellular")
    var cellular = 0

    @field:d31("clientid")
    var clientId: String? = null

    @field:d31("mask")
    var mask = 0

    @field:d31("opid")
    var opid: String? = null

}
