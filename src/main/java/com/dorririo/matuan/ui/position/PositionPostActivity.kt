/*
 * Shows posts for one location passed in the launching intent. On creation it sets the layout and
 * dark status-bar icons. If a fragment tagged "LabelPostFragment" exists, it removes it and adds
 * nothing. Otherwise it places a PositionPostFragment for the MamaGeoResult.
 */
package com.dorririo.matuan.ui.position

import android.os.Bundle
import com.dorririo.matuan.R
import com.dorririo.matuan.api.entity.MamaGeoResult
import unnamed.BaseActivity
import com.gyf.immersionbar.ImmersionBar

class PositionPostActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_topic_detail)
        ImmersionBar.with(this).apply {
            statusBarDarkFont(true)
        }.init()
        // This branch adds no PositionPostFragment, so the screen keeps only the layout.
        val labelFragment = supportFragmentManager.findFragmentByTag("LabelPostFragment")
        if (labelFragment != null) {
            supportFragmentManager.beginTransaction()
                .remove(labelFragment)
                .commit()
        } else {
            // Reading geoResult here runs its lazy initializer. If no MamaGeoResult was passed,
            // nothing is added.
            geoResult?.let {
                supportFragmentManager.beginTransaction()
                    .replace(
                        android.R.id.content,
                        PositionPostFragment.newInstance(it),
                        "PositionPostFragment",
                    )
                    .commit()
            }
        }
    }

    override fun getPageName(): String = "citydetail"

    private val geoResult: MamaGeoResult? by lazy {
        // The safe cast yields null when the extra is missing or has another type.
        intent?.extras?.get("__intent_data") as? MamaGeoResult
    }

}
