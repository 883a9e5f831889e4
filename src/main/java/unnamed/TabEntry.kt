/*
 * Holds a tab's fixed position, id and untyped payload, plus a mutable selection index.
 */
package unnamed

import com.dorririo.matuan.ui.tabs.Tab

/**
 * 描述：标签数据
 */
class TabEntry(val position: Int, val tabId: Tab.TabId, val payload: Any?) {
    var selectedIndex = 0
}
