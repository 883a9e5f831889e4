/*
 * Maps Gson-named JSON keys to ranking fields; every parameter has a default, so it can be built
 * with no arguments.
 */
package unnamed

import com.google.gson.annotations.SerializedName

open class RankInfo(
    @SerializedName("desc") val desc: String = "",
    @SerializedName("avatar_list") val avatarList: List<String>? = null,
    @SerializedName("my_count") val myBibleCount: Int = 0,
    @SerializedName("url") val rankUrl: String = ""
)
