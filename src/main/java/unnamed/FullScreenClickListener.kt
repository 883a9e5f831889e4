/*
 * Click handler that only asks the video layout to request its permission; the clicked view is
 * ignored.
 */
package unnamed

import android.view.View
import com.dorririo.matuan.ui.media.FullScreenVideoFrameLayout

class FullScreenClickListener(private val videoLayout: FullScreenVideoFrameLayout) : View.OnClickListener {

    override fun onClick(v: View) {
        videoLayout.requestPermission()
    }
}
