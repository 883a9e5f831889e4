/*
 * Hosts AudioVerifyFragment with dark status-bar text, and on back press returns
 * MainActivity.resultCode to the caller.
 */
package com.dorririo.matuan.ui.enter

import android.os.Bundle
import com.gyf.immersionbar.BarHide
import com.dorririo.matuan.MainActivity
import com.dorririo.matuan.R
import unnamed.BaseMamaActivity
import com.gyf.immersionbar.ImmersionBar

class AudioVerifyActivity : BaseMamaActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_member)
        with (ImmersionBar.with(this)) {
            hideBar(BarHide.FLAG_SHOW_BAR)
            statusBarDarkFont(true)
            init()
        }

        // Reuse the fragment if it is still attached, otherwise add a new one
        val fragment = supportFragmentManager.findFragmentByTag("AudioVerifyFragment")
        // After recreation the fragment manager restores the tagged fragment itself, so adding a
        // new one each time would stack a second copy over android.R.id.content.
        if (fragment != null) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.show(fragment)
            transaction.commit()
        } else {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(android.R.id.content, AudioVerifyFragment.newInstance(), "AudioVerifyFragment")
            transaction.commit()
        }
    }

    override fun onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives it.
        setResult(MainActivity.resultCode)
        super.onBackPressed()
    }
}
