/*
 * Builds and at once shows a dialog from dialog_post_copy. Its confirm button, labelled 保存, runs
 * the caller's callback and then closes the dialog, while cancel only closes it.
 */
package unnamed

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorririo.matuan.R

/**
 * 发布文章保存对话窗口
 */

class PostCopyDialog(context: Context) : BaseDialogHost(context) {
    companion object {
        fun create(v: View, call:  () -> Unit): PostCopyDialog {
            return PostCopyDialog(v.context).apply {
                val contentView = layoutInflater.inflate(R.layout.dialog_post_copy, null)
                contentView.findViewById<TextView>(R.id.confirm).apply {
                    text = "保存"
                }
                contentView.findViewById<View>(R.id.confirm).setOnClickListener{
                    // The callback runs before dismiss, so it runs while the dialog is still
                    // showing.
                    call.invoke()
                    this@apply.dismiss()
                }
                contentView.findViewById<View>(R.id.cancel).setOnClickListener {
                    this@apply.dismiss()
                }
                this.setContentView(contentView)
                // Clearing the parent's background leaves only the layout's own look. If the
                // parent is null or is not a ViewGroup, the cast fails, the error is only printed,
                // and the dialog still shows.
                try {
                    (contentView.parent as ViewGroup).setBackgroundResource(android.R.color.transparent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                show()
            }
        }
    }
}
