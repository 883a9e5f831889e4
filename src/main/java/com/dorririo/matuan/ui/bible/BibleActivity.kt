/*
 * Hosts TabBibleFragment over the whole content area with dark status-bar icons set through
 * ImmersionBar. The fragment is looked up by the tag "TabBible" first, so a copy restored by the
 * FragmentManager is shown rather than added a second time.
 */
package com.dorririo.matuan.ui.bible

import android.os.Bundle
import com.dorririo.matuan.R
import com.dorririo.matuan.ui.tabs.TabBibleFragment
import unnamed.BaseMamaActivity
import com.gyf.immersionbar.ImmersionBar

class BibleActivity : BaseMamaActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_member)
        val statusBar = ImmersionBar.with(this)
        statusBar.statusBarDarkFont(true)
        statusBar.init()
        val fragmentManager = supportFragmentManager
        // After recreation, super.onCreate has already restored the tagged fragment, so adding
        // unconditionally would stack two copies.
        val fragment = fragmentManager.findFragmentByTag("TabBible")
        if (fragment != null) {
            fragmentManager.beginTransaction().show(fragment).commit()
        } else {
            fragmentManager.beginTransaction().add(android.R.id.content, TabBibleFragment.newInstance(), "TabBible").commit()
        }
    }
}
