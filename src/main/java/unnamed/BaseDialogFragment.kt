package unnamed

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

/**
 * Base of the app's dialog fragments: the layout from getLayoutId is inflated, setupViews runs
 * once its views exist and release when they go. The window follows the Params given to
 * applyParams before the dialog is shown.
 */
abstract class BaseDialogFragment : DialogFragment() {

    private var params = Params()
    private var root: View? = null

    abstract fun getLayoutId(): Int

    open fun setupViews() {}

    /** Called when the views are destroyed; subclasses undo what setupViews set up. */
    open fun release() {
        root = null
    }

    fun applyParams(params: Params) {
        this.params = params
        isCancelable = params.cancelable
    }

    fun <T : View> findViewById(id: Int): T = root!!.findViewById(id)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        if (!params.showTitle) dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(getLayoutId(), container, false).also { root = it }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog ?: return
        dialog.setCanceledOnTouchOutside(params.cancelable && params.cancelOnTouchOutside)
        val window = dialog.window ?: return
        window.setGravity(params.gravity)
        window.setLayout(
            if (params.fullWidth) WindowManager.LayoutParams.MATCH_PARENT else WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        if (params.dimEnabled) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        if (params.animStyle != 0) window.setWindowAnimations(params.animStyle)
    }

    override fun onDestroyView() {
        release()
        super.onDestroyView()
    }

    /**
     * How the dialog's window looks and closes. By default it is centred, cancelable, dimmed,
     * as wide as its content and without a title.
     */
    class Params {
        internal var gravity = Gravity.CENTER
        internal var cancelable = true
        internal var cancelOnTouchOutside = true
        internal var dimEnabled = true
        internal var fullWidth = false
        internal var showTitle = false
        internal var animStyle = 0

        fun setGravity(gravity: Int) = apply { this.gravity = gravity }

        fun setCancelable(cancelable: Boolean, cancelOnTouchOutside: Boolean) = apply {
            this.cancelable = cancelable
            this.cancelOnTouchOutside = cancelOnTouchOutside
        }

        fun setDimEnabled(enabled: Boolean) = apply { dimEnabled = enabled }

        fun setFullWidth(fullWidth: Boolean) = apply { this.fullWidth = fullWidth }

        fun setShowTitle(show: Boolean) = apply { showTitle = show }

        fun setAnimStyle(style: Int) = apply { animStyle = style }

        fun useDefaultAnimation() = apply { animStyle = android.R.style.Animation_Dialog }
    }

    /** Told when a dialog that takes one closes. */
    interface OnDismissListener {
        fun onDismiss()
    }

    companion object {
        fun createParams() = Params()

        /** Shows dialog over activity, unless it is already added. */
        fun showDialog(activity: FragmentActivity, dialog: BaseDialogFragment) {
            if (dialog.isAdded) return
            dialog.show(activity.supportFragmentManager, dialog.javaClass.simpleName)
        }
    }
}
