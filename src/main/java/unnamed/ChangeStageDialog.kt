/*
 * Shows a centered dialog whose layout depends on stageType and reports button taps to a
 * DialogClickListener. The companion show builds the display params, copies its arguments into the
 * fields and then shows the dialog, so setupViews reads values that were already assigned.
 * onCreate takes a CoverLayoutManager from the CoverLayoutHost view model of the hosting context.
 * setupViews registers the dialog with that manager and release unregisters it, so the two calls
 * stay paired.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.dorririo.matuan.R
import com.dorririo.matuan.util.extend.CoverLayoutManager

class ChangeStageDialog : BaseDialogFragment(), DialogInterface {

    /**
     * Called after the dialog dismisses itself on either button; when null, a tap only dismisses.
     */
    var listener: DialogClickListener? = null

    var layoutManager: CoverLayoutManager? = null

    /**
     * Value 1 keeps both buttons and sets title and content, value 3 hides the title and negative
     * button and relabels the positive button, and any other value, including the default -1,
     * leaves the layout unchanged.
     */
    var stageType = -1
    var title: String? = ""
    var content: String? = ""

    @SuppressLint("CutPasteId")
    override fun setupViews() {
        layoutManager?.showForFragment(this)
        // These first handlers are replaced by the ones set at the end of this method, because a
        // view keeps only its last click listener.
        findViewById<TextView>(R.id.dialog_negative).setOnClickListener {
            dismiss()
        }

        findViewById<TextView>(R.id.dialog_positive).setOnClickListener {
            dismiss()
        }

        when (stageType) {
            1 -> {
                findViewById<TextView>(R.id.dialog_positive)
                findViewById<TextView>(R.id.title).text = title
                // Content replaces the layout's text only when it is non-empty, so null or ""
                // keeps whatever the layout defines.
                if (!content.isNullOrEmpty()) findViewById<TextView>(R.id.content).text =
                    content
            }
            3 -> {
                if (!content.isNullOrEmpty()) findViewById<TextView>(R.id.content).text =
                    content
                findViewById<TextView>(R.id.title).visibility = View.GONE
                findViewById<TextView>(R.id.dialog_positive).text =
                    context?.getString(R.string.change_close_btn)
                findViewById<TextView>(R.id.dialog_negative).visibility = View.GONE
            }
        }

        // The dialog is dismissed before the listener runs, and the listener receives this dialog
        // as its DialogInterface.
        findViewById<TextView>(R.id.dialog_positive).setOnClickListener {
            dismiss()
            listener?.onPositiveClick(this)
        }

        findViewById<TextView>(R.id.dialog_negative).setOnClickListener {
            dismiss()
            listener?.onNegativeClick(this)
        }
    }

    override fun release() {
        super.release()
        // Unregisters from the manager that setupViews registered with, after the base release has
        // run.
        layoutManager?.dismissFragment(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is scoped to the context, so the cast throws if the context is null or is
        // not a ViewModelStoreOwner.
        val vmCoverLayoutHost =
            ViewModelProvider(context as ViewModelStoreOwner)[CoverLayoutHost::class.java]
        layoutManager = vmCoverLayoutHost.layoutManager
    }

    /**
     * Calling cancel through DialogInterface does nothing; only the buttons and the base class
     * close the dialog.
     */
    override fun cancel() {

    }

    override fun getLayoutId(): Int = R.layout.dialog_change_stage

    companion object {

        fun show(
            fragmentActivity: FragmentActivity,
            stageType: Int,
            title: String?,
            content: String?,
            listener: DialogClickListener?
        ) {
            val dialog = ChangeStageDialog()
            val params = BaseDialogFragment.createParams()
            params.setGravity(Gravity.CENTER)
            params.setCancelable(true, false)
            params.setDimEnabled(true)
            params.setFullWidth(false)
            params.useDefaultAnimation()
            dialog.applyParams(params)
            dialog.stageType = stageType
            dialog.title = title
            dialog.content = content
            dialog.listener = listener
            BaseDialogFragment.showDialog(fragmentActivity, dialog)
        }
    }
}
