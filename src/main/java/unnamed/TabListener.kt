/*
 * Callback contract for selecting a tab by id, and for reselection, which carries no id.
 */
package unnamed

import com.dorririo.matuan.ui.tabs.Tab

interface TabListener {
    fun onTabSelected(tabId: Tab.TabId)
    fun onTabReselected()
}
