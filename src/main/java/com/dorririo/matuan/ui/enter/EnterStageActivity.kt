/*
 * Lets the user pick one of four stages (2 to 5) and saves that choice through MemberViewModel.
 * Each button click calls changeStage. On success, the returned liftStages are copied into
 * AccountHolder's member and saved. Then either this activity finishes with RESULT_OK, or it opens
 * EnterStageSetActivity for a result when the first saved stage is 2 or 3 and the local config
 * flag equals 1. onActivityResult passes the child's outcome back up, and a back press reports
 * MainActivity.resultCode instead of RESULT_OK.
 */
package com.dorririo.matuan.ui.enter

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.dorririo.matuan.MainActivity
import com.dorririo.matuan.MamaConfig
import com.dorririo.matuan.R
import com.dorririo.matuan.ui.member.model.MemberViewModel
import com.dorririo.matuan.ui.widget.CommonDrawable
import unnamed.AccountHolder
import unnamed.BaseMamaActivity
import unnamed.EnterStageBinding
import unnamed.ToastUtils

class EnterStageActivity : BaseMamaActivity() {

    /**
     * Assigned in onCreate before setupStageButtons runs, so reading it any earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: EnterStageBinding

    /**
     * Gives each stage button its own two-colour vertical gradient with 28-radius corners. The
     * number each listener passes is the stage value sent by changeStage.
     */
    fun setupStageButtons() {
        binding.stage3.background = CommonDrawable.CommonDrawableBuilder().apply {
            fillColors(intArrayOf(0xFFFFF7CF.toInt(), 0xFFFFF3B2.toInt()))
            fillAngle(CommonDrawable.GradientAngle.A90)
            cornerRadius(resources.getDimensionPixelOffset(R.dimen.radius_28))
        }.build()

        binding.stage2.background = CommonDrawable.CommonDrawableBuilder().apply {
            fillColors(intArrayOf(0xFFFFEBEF.toInt(), 0xFFFFD9E0.toInt()))
            fillAngle(CommonDrawable.GradientAngle.A90)
            cornerRadius(resources.getDimensionPixelOffset(R.dimen.radius_28))
        }.build()

        binding.stage4.background = CommonDrawable.CommonDrawableBuilder().apply {
            fillColors(intArrayOf(0xFFF6E9FF.toInt(), 0xFFF0DBFF.toInt()))
            fillAngle(CommonDrawable.GradientAngle.A90)
            cornerRadius(resources.getDimensionPixelOffset(R.dimen.radius_28))
        }.build()

        binding.stage5.background = CommonDrawable.CommonDrawableBuilder().apply {
            fillColors(intArrayOf(0xFFE8F1FF.toInt(), 0xFFD6E6FF.toInt()))
            fillAngle(CommonDrawable.GradientAngle.A90)
            cornerRadius(resources.getDimensionPixelOffset(R.dimen.radius_28))
        }.build()

        binding.stage2.setOnClickListener {
            changeStage(2)
        }

        binding.stage3.setOnClickListener {
            changeStage(3)
        }

        binding.stage4.setOnClickListener {
            changeStage(4)
        }

        binding.stage5.setOnClickListener {
            changeStage(5)
        }
    }

    /**
     * The member is updated and saved before branching, so EnterStageSetActivity reads the new
     * stage. If the first saved entry is stage 4, the check (<2 or >3) finishes here. With stage 2
     * or 3, or with null liftStages, the config flag decides instead.
     */
    fun changeStage(stage: Int) {
        memberViewModel.setStageWithoutDetail(stage, call = {
            AccountHolder.getMember()?.liftStages = it.liftStages
            AccountHolder.saveMember()
            if (AccountHolder.getMember()?.liftStages != null &&
                (AccountHolder.getMember()?.liftStages!![0].stage < 2 || AccountHolder.getMember()?.liftStages!![0].stage > 3)) {
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                // opt returns an untyped value and as? Int turns a missing or non-Int entry into
                // null, which fails the == 1 test and finishes with RESULT_OK.
                val stage_fill_on_v2 = MamaConfig.localConfig?.opt("stage_fill_on_v2") as? Int
                if (stage_fill_on_v2 == 1 ) {
                    val requestCode = EnterStageActivity.getRequestCode()
                    val intent = Intent(this, EnterStageSetActivity::class.java)
                    // The overload taking an options Bundle exists only from API 16 (JELLY_BEAN),
                    // so older devices use the two-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        startActivityForResult(intent, requestCode, null)
                    } else {
                        startActivityForResult(intent, requestCode)
                    }
                } else {
                    setResult(Activity.RESULT_OK)
                    finish()
                }

            }
        }, error = {
            ToastUtils.showError(it)
        })
    }

    /**
     * When the child returns MainActivity.resultCode, for example after its back press, it is
     * forwarded and this screen closes too. RESULT_OK for this request code also closes it. Any
     * other result leaves the stage buttons up for another choice.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == MainActivity.resultCode) {
            setResult(MainActivity.resultCode)
            finish()
        } else {
            if (resultCode == Activity.RESULT_OK && requestCode == stageRequestCode) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    /**
     * Reports MainActivity.resultCode so the caller can tell leaving apart from a completed
     * choice.
     */
    override fun onBackPressed() {
        setResult(MainActivity.resultCode)
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = EnterStageBinding.inflate(layoutInflater)
        setContentView(binding.rootView)
        setupStageButtons()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Scoped to this activity through ViewModelProvider(this) and created lazily on the first
     * click, after the activity is attached.
     */
    val memberViewModel: MemberViewModel by lazy { ViewModelProvider(this)[MemberViewModel::class.java] }

    companion object {
        /**
         * The same value is used to launch EnterStageSetActivity and to match its result in
         * onActivityResult.
         */
        private var stageRequestCode: Int = 0x10004

        fun getRequestCode(): Int {
            return stageRequestCode
        }
    }
}
