package unnamed

import com.dorririo.matuan.api.entity.Member
import com.google.gson.annotations.SerializedName

/**
 * One member search hit.
 */
class SearchMemberItem(@SerializedName("member") val member: Member? = null)
