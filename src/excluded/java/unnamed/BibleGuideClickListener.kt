/*
 * Click handler that forwards any click to the layout's tab-reselected callback, and does nothing
 * when that listener is null.
 */
package unnamed

import android.view.View

import com.dorririo.matuan.ui.widget.framelayout.BibleGuideFrameLayout

class BibleGuideClickListener(val layout: BibleGuideFrameLayout) : View.OnClickListener {
    override fun onClick(v: View?) {
        layout.listener?.onTabReselected();
    }

}
