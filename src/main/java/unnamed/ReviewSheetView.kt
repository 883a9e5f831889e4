package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.dorririo.matuan.Mama
import com.dorririo.matuan.R

/**
 * A sheet laid over the activity's content view (with the id `id_sheet_layout`, which the back
 * press looks for). open() inflates getLayoutId() into it and calls onSheetCreate; dismiss()
 * takes it off again and calls onSheetDestroy. The page under the sheet is dimmed, and a tap on
 * it (beside the sheet's own layout) dismisses the sheet. open() on a sheet already shown does
 * nothing.
 */
abstract class ReviewSheetView(context: Context) : FrameLayout(context) {

    lateinit var contentView: View
        private set

    private var sheetListener: SheetListener? = null
    private var dismissed = true

    abstract fun getLayoutId(): Int

    open fun onSheetCreate() {
    }

    open fun onSheetDestroy() {
    }

    fun setMMSheetListener(listener: SheetListener?) {
        sheetListener = listener
    }

    fun isDismissed(): Boolean = dismissed

    fun open() {
        if (!dismissed) return
        val root = Mama.getActivityFromContext(context)?.findViewById<ViewGroup>(android.R.id.content) ?: return
        id = R.id.id_sheet_layout
        setBackgroundColor(0x4D000000)
        setOnClickListener { dismiss() }
        contentView = LayoutInflater.from(context).inflate(getLayoutId(), this, false)
        // A sheet opened again after a dismiss shows its layout once, not over the earlier copy.
        removeAllViews()
        addView(contentView)
        root.addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        dismissed = false
        onSheetCreate()
        sheetListener?.onShow()
    }

    fun dismiss() {
        if (dismissed) return
        dismissed = true
        (parent as? ViewGroup)?.removeView(this)
        onSheetDestroy()
        sheetListener?.onDismiss()
    }
}
