/*
 * Gson target for the member field; because the setter is private, only reflection can fill it.
 */
package unnamed

import com.google.gson.annotations.SerializedName
import com.dorririo.matuan.api.entity.Member

class MemberHolder2 {

    @SerializedName("member")
    var member: Member? = null
        private set
}
