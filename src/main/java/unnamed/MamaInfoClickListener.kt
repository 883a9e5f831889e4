package unnamed

import android.view.View

import com.dorririo.matuan.ui.widget.framelayout.MamaInfoFrameLayout

/** A tap on the info panel is passed on to the panel's listener as a reselect. */
class MamaInfoClickListener(val layout: MamaInfoFrameLayout) : View.OnClickListener {
    override fun onClick(v: View?) {
        layout.listener?.onTabReselected()
    }
}
