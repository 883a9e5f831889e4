package unnamed

import android.content.Context
import android.view.View

/**
 * Taps on the relation icon after a member's name (MamaExtensions): the icon is small, so a tap
 * says in words what it shows — 1 followed by you, 2 follows you, 3 mutual.
 */
object FollowHelper {
    fun onRelationIconClick(context: Context, view: View, attStatus: Int) {
        val text = when (attStatus) {
            1 -> "已关注"
            2 -> "TA关注了你"
            3 -> "互相关注"
            else -> return
        }
        ToastUtils.show(text)
    }
}
