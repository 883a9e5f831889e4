package unnamed

import com.dorririo.matuan.ui.tabs.model.IndexViewModel

/**
 * The follow feed's own IndexViewModel, so that it keeps its list apart from the other feeds of
 * the same host. It loads the attention feed (feedType 2).
 */
class FollowIndexViewModel : IndexViewModel() {
    init {
        feedType = 2
    }
}
