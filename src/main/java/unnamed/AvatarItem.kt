package unnamed

/**
 * A choice of the onboarding avatar list: type 0 a preset avatar (server id [id], drawable
 * [resId]), type 1 the user's own photo ([path] once picked and cropped).
 */
class AvatarItem(
    var id: Long,
    var type: Int,
    var selected: Boolean,
    var path: String?,
    var resId: Int
)
