package unnamed

import androidx.viewpager2.widget.ViewPager2
import com.dorririo.matuan.ui.media.FullScrollVideoFrameLayout

/** On each page change: the neighbours hide their pause icon, and more posts load near the end. */
class FullScrollPageChangeCallback(private val layout: FullScrollVideoFrameLayout) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        layout.refreshAdjacentFragments(position)
        layout.loadMoreIfNeeded()
    }
}
