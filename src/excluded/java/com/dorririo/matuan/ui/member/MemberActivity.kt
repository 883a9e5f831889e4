package com.dorririo.matuan.ui.member

import android.os.Bundle
import com.gyf.immersionbar.BarHide
import com.dorririo.matuan.R
import com.dorririo.matuan.api.entity.Member
import unnamed.BaseActivity
import unnamed.tx1

class MemberActivity : BaseActivity() {

    /**
     * Null when the extra is missing or is not a Member.
     */
    private val memberDelegate by lazy {
        intent?.extras?.get("__intent_data") as? Member
    }

    private fun getMember(): Member? = memberDelegate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_member)
        tx1.k0(this@MemberActivity).apply {
            E(BarHide.FLAG_SHOW_BAR)
            e0(false)
            F()
        }

        // A fragment restored under this tag is reused, so recreation does not add a second copy.
        val fm = supportFragmentManager.i0("ProfileFragment")
        if (fm != null) {
            supportFragmentManager.m().apply {
                w(fm)
            }.j()
        } else {
            // With no member the screen stays empty.
            val member = getMember() ?: return
            supportFragmentManager.m().apply {
                t(
                    android.R.id.content,
                    ProfileFragment.newInstance(member),
                    "ProfileFragment"
                )
            }.j()
        }
    }
}
