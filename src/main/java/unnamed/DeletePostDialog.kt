package unnamed

import android.app.AlertDialog
import android.view.View

/**
 * Asks before a post is deleted; [onConfirm] runs when the user confirms.
 */
object DeletePostDialog {

    fun show(anchor: View, onConfirm: () -> Unit) {
        AlertDialog.Builder(anchor.context)
            .setMessage("确定删除这条动态吗？")
            .setPositiveButton("删除") { dialog, _ ->
                dialog.dismiss()
                onConfirm()
            }
            .setNegativeButton("取消") { dialog, _ -> dialog.dismiss() }
            .show()
    }
}
