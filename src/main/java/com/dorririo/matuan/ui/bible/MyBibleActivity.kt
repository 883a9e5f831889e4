/*
 * Hosts MyBibleFragment over the whole content area. It reuses any fragment already registered
 * under the tag "ProfileFragment" and only adds a new one when that lookup returns null.
 */
package com.dorririo.matuan.ui.bible

import android.os.Bundle
import com.dorririo.matuan.R
import unnamed.BaseMamaActivity

class MyBibleActivity : BaseMamaActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_member)
        val fragmentManager = supportFragmentManager
        // The tag must match the one used in add below, or a restored fragment would be
        // duplicated.
        val fragment = fragmentManager.findFragmentByTag("ProfileFragment")
        if (fragment != null) {
            fragmentManager.beginTransaction().show(fragment).commit()
        } else {
            fragmentManager.beginTransaction().add(android.R.id.content, MyBibleFragment.newInstance(), "ProfileFragment").commit()
        }
    }
}
