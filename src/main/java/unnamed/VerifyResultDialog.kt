/*
 * Shows a centered, undimmed dialog with its cancelable flags off; it first plays a loading
 * animation and later swaps in a verification result. show builds and displays the dialog, and
 * setupViews puts it into the loading state. showResult must be called after the views exist,
 * since it looks them up by id to hide the loader and reveal the content and confirm button. The
 * stored listener fires on the confirm click before dismissal and is dropped in onDestroy.
 */
package unnamed

import androidx.fragment.app.FragmentActivity
import android.content.DialogInterface
import android.content.res.Resources
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.dorririo.matuan.R
import com.dorririo.matuan.ui.enter.audio.VerifyResult
import com.dorririo.matuan.ui.widget.lottie.SafeLottieView

class VerifyResultDialog : BaseDialogFragment(), DialogInterface {

    var contentText : String? = null
    var titleText : String? = null
    var confirmText : String? = null
    var listener : DialogClickListener? = null

    companion object Companion {
        fun show(activity: FragmentActivity) : VerifyResultDialog{
            val dialog = VerifyResultDialog()
            val builder = BaseDialogFragment.createParams()
            builder.setGravity(Gravity.CENTER)
            builder.setCancelable(false,false)
            builder.setFullWidth(false)
            builder.setDimEnabled(false)
            dialog.applyParams(builder)
            BaseDialogFragment.showDialog(activity, dialog)
            return dialog
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_verify_result
    }

    /**
     * DialogInterface.cancel is left empty, so cancelling through this interface leaves the dialog
     * open.
     */
    override fun cancel() {

    }

    override fun setupViews() {
        val statusBarHeight = ContextUtils.getStatusBarHeight(context)
        // Bottom padding is the status bar height plus 25 dp converted to pixels with the system
        // display metrics; at density 2, for example, 25 dp adds 50 px.
        findViewById<View>(R.id.container)
            .setPadding(0,0,0,statusBarHeight + TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 25F, Resources.getSystem().displayMetrics).toInt())
        findViewById<TextView>(R.id.update_title).text = "鉴定中..."
        findViewById<SafeLottieView>(R.id.loading).playAnimation()
        findViewById<TextView>(R.id.dialog_positive).setOnClickListener {
            this.listener?.onPositiveClick(this)
            dismiss()
        }
    }

    fun showResult(result: VerifyResult, listener: DialogClickListener){
        // A null txt keeps any contentText set earlier, while title and button are overwritten
        // even with null; a null value then leaves that view's text unchanged.
        if(result.txt != null){
            contentText = result.txt
        }
        confirmText = result.button
        titleText = result.title
        this.listener = listener


        findViewById<SafeLottieView>(R.id.loading).pauseAnimation()
        findViewById<SafeLottieView>(R.id.loading).visibility = View.GONE
        findViewById<View>(R.id.loading_view).visibility  = View.GONE
        findViewById<TextView>(R.id.content).visibility = View.VISIBLE
        findViewById<TextView>(R.id.dialog_positive).visibility = View.VISIBLE
        contentText?.let {
            findViewById<TextView>(R.id.content).text = it
        }
        titleText?.let {
            findViewById<TextView>(R.id.update_title).text = it
        }
        confirmText?.let {
            findViewById<TextView>(R.id.dialog_positive).text = it
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        listener = null
    }
}
