package unnamed

import com.dorririo.matuan.ui.tabs.model.IndexViewModel

/**
 * The follow feed's own IndexViewModel, so that it keeps its list apart from the other feeds of
 * the same host.
 */
class FollowIndexViewModel : IndexViewModel()
