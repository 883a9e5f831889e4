package unnamed

import com.dorririo.matuan.ui.tabs.model.IndexViewModel

/**
 * The tuan (square) feed's own IndexViewModel, so that it keeps its list apart from the other
 * feeds of the same host.
 */
class TuanIndexViewModel : IndexViewModel()
