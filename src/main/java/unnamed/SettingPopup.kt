package unnamed

import android.view.View
import android.widget.PopupMenu
import com.dorririo.matuan.tryActionWithLogin

/**
 * The "more" menu of a member's page: one "举报" (report) entry below [anchor]; choosing it runs
 * [action] once the user is signed in (the login screen opens first when not).
 */
object SettingPopup {

    fun overlayWithLogin(anchor: View, action: () -> Unit) {
        val popup = PopupMenu(anchor.context, anchor)
        popup.menu.add("举报")
        popup.setOnMenuItemClickListener {
            anchor.context.tryActionWithLogin("", "report", null) { action() }
            true
        }
        popup.show()
    }
}
