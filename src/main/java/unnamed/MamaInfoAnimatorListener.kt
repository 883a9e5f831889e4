package unnamed

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

import com.dorririo.matuan.ui.widget.framelayout.MamaInfoFrameLayout

/** When the panel has shrunk and faded to nothing, it is taken out of the layout. */
class MamaInfoAnimatorListener(val layout: MamaInfoFrameLayout) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        layout.visibility = View.GONE
    }
}
