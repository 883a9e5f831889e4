package unnamed

/**
 * Every parameter has a default, so an instance can be built with none given.
 */
open class RankInfo(
    @pt1("desc") val desc: String = "",
    @pt1("avatar_list") val avatarList: List<String>? = null,
    @pt1("my_count") val myBibleCount: Int = 0,
    @pt1("url") val rankUrl: String = ""
)
