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
        val f = supportFragmentManager.findFragmentByTag("AudioVerifyFragment")
        if (f != null) {
            val t = supportFragmentManager.beginTransaction()
            t.show(f)
            t.commit()
        } else {
            val t = supportFragmentManager.beginTransaction()
            // This tag must match the lookup above, or a recreated activity would not find this
            // fragment again.
            t.add(android.R.id.content, AudioVerifyFragment.newInstance(), "AudioVerifyFragment")
            t.commit()
        }
    }

    override fun onBackPressed() {
        // The result must be set before super runs, since the default back handling may finish the
        // activity and a result set after that is not delivered.
        setResult(MainActivity.resultCode)
        super.onBackPressed()
    }
}
