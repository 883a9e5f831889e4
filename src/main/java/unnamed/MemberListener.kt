package unnamed

import com.dorririo.matuan.api.entity.Member

/** Receives the member that MemberViewModel.loadMember fetched, or the failure. */
interface MemberListener {
    fun onMember(member: Member)

    fun onError(thr: Throwable)
}
