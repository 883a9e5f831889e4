/*
 * Hosts a LabelPostFragment for the Label passed in the intent extras under "__intent_data", with
 * dark status-bar icons. The fragment is added to android.R.id.content under the tag
 * "LabelPostFragment". If the fragment manager already holds a fragment with that tag, as after
 * the activity is recreated, that one is shown instead of adding a second.
 */
package com.dorririo.matuan.ui.label

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.dorririo.matuan.R
import com.dorririo.matuan.api.entity.Label
import unnamed.BaseMamaActivity
import com.gyf.immersionbar.ImmersionBar

class LabelPostActivity: BaseMamaActivity() {
    override fun getPageName(): String
        = "tuandetail"
    val label: Label? by lazy {
        // The safe cast gives null when the extra is missing or is not a Label.
        intent?.extras?.get("__intent_data") as? Label
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_topic_detail)
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .init()

        val oldFragment = supportFragmentManager.findFragmentByTag("LabelPostFragment")
        if (oldFragment != null) {
            supportFragmentManager.beginTransaction().show(oldFragment).commit()
        } else {
            // Without a Label extra, no fragment is added and only the layout is shown.
            label?.let {
                supportFragmentManager.beginTransaction().add(
                    android.R.id.content, LabelPostFragment.newInstance(
                        it,
                    ), "LabelPostFragment"
                ).commit()
            }
        }
    }
}
