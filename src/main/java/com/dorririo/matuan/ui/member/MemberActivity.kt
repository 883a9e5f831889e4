/*
 * Shows a member's profile by hosting a `ProfileFragment` built from the `Member` passed in the
 * launch intent. When the fragment already exists under its tag, it is shown again instead of
 * added twice.
 */
package com.dorririo.matuan.ui.member

import android.os.Bundle
import com.gyf.immersionbar.BarHide
import com.dorririo.matuan.R
import com.dorririo.matuan.api.entity.Member
import unnamed.BaseActivity
import com.gyf.immersionbar.ImmersionBar

class MemberActivity : BaseActivity() {

    private val memberDelegate by lazy {
        // This is null when the extra is missing or is not a `Member`.
        intent?.extras?.get("__intent_data") as? Member
    }

    private fun getMember(): Member? = memberDelegate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_member)
        ImmersionBar.with(this@MemberActivity).apply {
            hideBar(BarHide.FLAG_SHOW_BAR)
            statusBarDarkFont(false)
            init()
        }

        // After recreation the fragment manager still holds the fragment, so it is reused here.
        val fm = supportFragmentManager.findFragmentByTag("ProfileFragment")
        if (fm != null) {
            supportFragmentManager.beginTransaction().apply {
                show(fm)
            }.commit()
        } else {
            // With no member, nothing is added and the screen stays empty.
            val member = getMember() ?: return
            supportFragmentManager.beginTransaction().apply {
                add(
                    android.R.id.content,
                    ProfileFragment.newInstance(member),
                    "ProfileFragment"
                )
            }.commit()
        }
    }
}
