package unnamed

import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * A FragmentPagerAdapter whose pages come from [createFragment] and which remembers the fragment
 * shown at each position, so that [getFragment] can hand it out (for refresh and load-more).
 */
abstract class TabFragmentPagerAdapter(manager: FragmentManager, behavior: Int) :
    FragmentPagerAdapter(manager, behavior) {

    private val fragments = SparseArray<Fragment>()

    open fun createFragment(position: Int): Fragment =
        throw IllegalStateException("no page for position $position")

    override fun getItem(position: Int): Fragment = createFragment(position)

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val item = super.instantiateItem(container, position)
        if (item is Fragment) fragments.put(position, item)
        return item
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        fragments.remove(position)
        super.destroyItem(container, position, item)
    }

    /** The fragment currently created at [position], or null. */
    fun getFragment(position: Int): Fragment? = fragments.get(position)
}
