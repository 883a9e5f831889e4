package unnamed

import android.os.Bundle
import android.content.Context
import android.view.View

/**
 * Bottom sheet built from getLayoutId when it is first shown: bindContentView inflates the layout
 * into contentView and sets it, then setupViews runs. With no layout id it is a plain sheet whose
 * content the caller sets. onSheetDismiss follows every close.
 */
open class BaseDialog(context: Context) : BaseDialogHost(context) {

    @set:JvmName("setLayoutView")
    lateinit var contentView: View
    private var maxHeight = 0

    open fun getLayoutId(): Int = 0

    open fun bindContentView() {
        contentView = layoutInflater.inflate(getLayoutId(), null, false)
        setContentView(contentView)
    }

    open fun setupViews() {}

    /** Called once the sheet has closed, however it was closed. */
    open fun onSheetDismiss() {}

    /** Caps the sheet's content at height pixels; 0 leaves it unbounded. */
    fun setMaxHeight(height: Int) {
        maxHeight = height
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (getLayoutId() == 0) return
        bindContentView()
        setupViews()
        contentView.post {
            if (maxHeight > 0 && contentView.height > maxHeight) {
                contentView.layoutParams = contentView.layoutParams.apply { height = maxHeight }
            }
        }
    }

    override fun dismiss() {
        val wasShowing = isShowing
        super.dismiss()
        if (wasShowing) onSheetDismiss()
    }

    companion object {
        /**
         * Asks on anchor's screen whether to go on; confirm runs only when the user agrees.
         */
        fun show(anchor: View, confirm: () -> Unit): ConfirmDialog {
            val dialog = ConfirmDialog(anchor.context)
            dialog.setButtons("确定吗？", "取消", "确定", object : DialogClickListener {
                override fun onPositiveClick(dialog: android.content.DialogInterface) {
                    confirm()
                }
            })
            dialog.show()
            return dialog
        }
    }
}
