/*
 * Shows a stage-specific selection fragment based on the first entry of the saved member's
 * liftStages. Stage 3 gets SelectStageMamaFragment and stage 2 gets SelectStagePregnancyFragment.
 * With any other stage, or null or empty liftStages, only activity_member is shown. The back press
 * returns MainActivity.resultCode, which EnterStageActivity forwards to its own caller.
 */
package com.dorririo.matuan.ui.enter

import android.os.Bundle
import com.dorririo.matuan.MainActivity
import com.dorririo.matuan.R
import com.dorririo.matuan.ui.member.edit.SelectStageMamaFragment
import com.dorririo.matuan.ui.member.edit.SelectStagePregnancyFragment
import unnamed.AccountHolder
import unnamed.BaseMamaActivity

class EnterStageSetActivity : BaseMamaActivity() {
    /**
     * EnterStageActivity treats this result code as "pass upward and close", so backing out here
     * also closes the stage picker.
     */
    override fun onBackPressed() {
        setResult(MainActivity.resultCode)
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_member)
        // The null check and the emptiness check both come before [0] is read, so a member with no
        // stages adds no fragment.
        if (AccountHolder.getMember()?.liftStages != null ) {
            if (AccountHolder.getMember()?.liftStages!!.isNotEmpty()) {
                if (AccountHolder.getMember()?.liftStages!![0].stage == 3) {
                    // A fragment with this tag that survives recreation is shown again; only a
                    // fresh start adds it.
                    var frag = supportFragmentManager.findFragmentByTag("SelectStageMamaFragment")
                    if (frag != null) {
                        supportFragmentManager.beginTransaction().show(frag).commit()
                    } else {
                        // The fragment is added to the window's root content frame, the same
                        // parent that holds the activity_member layout.
                        supportFragmentManager.beginTransaction().add(
                            android.R.id.content,
                            SelectStageMamaFragment.newInstance(),
                            "SelectStageMamaFragment"
                        ).commit()
                    }
                } else if (AccountHolder.getMember()?.liftStages!![0].stage == 2) {
                    // Same show-or-add steps as stage 3, under its own tag, so each fragment type
                    // is restored separately.
                    var frag = supportFragmentManager.findFragmentByTag("SelectStagePregnancyFragment")
                    if (frag != null) {
                        supportFragmentManager.beginTransaction().show(frag).commit()
                    } else {
                        supportFragmentManager.beginTransaction().add(
                            android.R.id.content,
                            SelectStagePregnancyFragment.newFragment(),
                            "SelectStagePregnancyFragment"
                        ).commit()
                    }
                }
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
    }


}
