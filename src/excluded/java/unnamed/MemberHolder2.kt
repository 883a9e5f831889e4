package unnamed

import com.dorririo.matuan.api.entity.Member

class MemberHolder2 {

    @JsonKey("member")
    var member: Member? = null
        /**
         * Outside code can only read member; only this class assigns it.
         */
        private set
}
