package com.dorririo.matuan.app

import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * A FragmentStatePagerAdapter that remembers the fragment living at each position, so the screen
 * can reach the page it shows (getFragment is null for a position not instantiated).
 */
abstract class MamaFragmentStatePagerAdapter(manager: FragmentManager, behavior: Int) :
    FragmentStatePagerAdapter(manager, behavior) {

    private val fragments = SparseArray<Fragment>()

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position) as Fragment
        fragments.put(position, fragment)
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        fragments.remove(position)
        super.destroyItem(container, position, item)
    }

    fun getFragment(position: Int): Fragment? = fragments.get(position)
}
