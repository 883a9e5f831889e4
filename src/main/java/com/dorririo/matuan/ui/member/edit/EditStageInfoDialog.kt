/*
 * Shows a dialog asking a member whose first life stage is pregnant or baby, and whose date is
 * still missing, to pick a due date or a baby birthday, then saves it through the view model. The
 * companion show checks the cached member and builds the dialog only when that date is absent,
 * copying the stage into the new instance before display. setupViews fills the stage texts and
 * wires the picker, which stores the chosen date in selectedTime and brightens the finish button.
 * The finish button converts the date to epoch seconds and submits it; on success the cached
 * member is replaced, the dialog closes and the listener given to show runs.
 */
package com.dorririo.matuan.ui.member.edit

import android.view.Gravity
import android.view.View
import com.dorririo.matuan.Mama
import com.dorririo.matuan.MamaSharedPreferences
import com.dorririo.matuan.R
import com.dorririo.matuan.api.entity.Baby
import com.dorririo.matuan.ui.member.model.MemberViewModel
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneOffset
import unnamed.AccountHolder
import unnamed.BaseDialogFragment
import androidx.core.content.ContextCompat
import unnamed.DatePickerHelper
import com.dorririo.matuan.databinding.DialogEditStageInfoBinding
import androidx.fragment.app.FragmentActivity
import unnamed.ReportTracker
import unnamed.ToastUtils
import androidx.lifecycle.ViewModelProvider

class EditStageInfoDialog : BaseDialogFragment() {

    // Life stage of the member: 2 = pregnant, 3 = baby
    var stage = 3

    /**
     * Null until the user picks a date; finish refuses to submit while it is null, and a stored
     * value preselects the date when the picker reopens.
     */
    private var selectedTime: LocalDateTime?=null
    private var viewModel: MemberViewModel?= null
    private var dismissListener: BaseDialogFragment.OnDismissListener? = null

    /**
     * Set to "pregnant" or "baby" in setupViews and used only as the tracking label; stays empty
     * if stage is neither 2 nor 3.
     */
    var stageType = ""
        private set

    override fun getLayoutId(): Int {
        return R.layout.dialog_edit_stage_info
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        // ViewModelProvider(this) scopes the view model to this dialog fragment, so it lives as
        // long as the dialog does.
        viewModel = ViewModelProvider(this).get(MemberViewModel::class.java)
        super.onCreate(savedInstanceState)
    }


    private lateinit var binding:DialogEditStageInfoBinding
    override fun setupViews() {
        // Writes false to a per-user key in the Usage preferences each time the views are set up;
        // the user id in the key keeps one flag per account.
        Mama.getPreferences(MamaSharedPreferences.Usage.name).edit().putBoolean("__key_member_edit_stage_info${AccountHolder.getUserId()}", false).apply()
        binding = DialogEditStageInfoBinding.bind(requireView())
        // Relies on show having set stage before display; any value other than 2 or 3 leaves the
        // layout's default texts and an empty stageType.
        when (stage) {
            2 -> {
                binding.edc.text = "请选择预产期"
                binding.updateTitle.text = "姐妹，填下预产期吧！帮你找到同孕周的姐妹吼(๑>◡<๑)۶"
                binding.icon.setImageResource(R.drawable.ic_calendar)
                binding.subtitle.visibility = View.GONE
                stageType = "pregnant"
            }
            3 -> {
                binding.edc.text = "请填写宝宝生日"
                binding.updateTitle.text = "姐妹，咱家团宠多大了？"
                binding.icon.setImageResource(R.drawable.ic_birth)
                binding.subtitle.visibility = View.VISIBLE
                stageType = "baby"
            }
        }

        ReportTracker.reportDateDialogExpose(stageType)

        binding.pickDate.setOnClickListener {
            when (stage) {
                2 -> {
                    // Due-date range starts at today's midnight and ends 279 days later, so the
                    // picker offers 280 calendar days.
                    val time = LocalDateTime.now().withHour(0).withMinute(0).withSecond(0).withNano(0)
                    // Local copy gives the lambda a stable value; the listener below writes the
                    // field through this@EditStageInfoDialog because this name shadows it.
                    val selectedTime = selectedTime
                    val dateHelper : DatePickerHelper.Builder = DatePickerHelper.builder().apply {
                        setMinDate(time)
                        setMaxDate(time.plusDays(279))
                        selectedTime?.let { date->
                            setSelectedDate(date)
                        }
                    }
                    DatePickerHelper.show(it, "选择预产期", "后续有变动可随时调整", dateHelper, object : DatePickerHelper.OnDateSelectedListener {
                        override fun onDateSelected(time: LocalDateTime) {
                            updateFinishButton(true)
                            binding.edc.text = "${Mama.formatDate(time)}（${Mama.getPregnancyWeekText(time)}）"
                            context?.let { ctx-> binding.edc.setTextColor(ContextCompat.getColor(ctx,R.color.CT_2)) }
                            this@EditStageInfoDialog.selectedTime = time
                        }
                    })
                }
                3 -> {
                    // Birthday range runs from now minus 16 years up to now, keeping the current
                    // time of day.
                    val time = LocalDateTime.now()
                    val selectedTime = this@EditStageInfoDialog.selectedTime
                    val dateHelper : DatePickerHelper.Builder =DatePickerHelper.builder().apply {
                        setMinDate(time.minusYears(16))
                        setMaxDate(time)
                        selectedTime?.let { date->
                            setSelectedDate(date)
                        }
                    }
                    DatePickerHelper.show(it, "选择宝宝出生日期", "", dateHelper, object: DatePickerHelper.OnDateSelectedListener {
                        override fun onDateSelected(time: LocalDateTime) {
                            updateFinishButton(true)
                            binding.edc.text = "${Mama.formatDate(time)}（${Mama.getBabyAge(time)}）"
                            context?.let { ctx-> binding.edc.setTextColor(ContextCompat.getColor(ctx,R.color.CT_2)) }
                            this@EditStageInfoDialog.selectedTime = time
                        }
                    })
                }
            }
        }
        binding.finish.setOnClickListener {
            // Local val lets the compiler smart-cast to non-null after the check.
            val selectedTime = selectedTime
            if (selectedTime == null) {
                ToastUtils.show("")
                return@setOnClickListener
            }

            // Only one of the two is filled: stage 3 sends a single Baby with birthExpected left
            // at 0, stage 2 sends an empty list and the due date.
            val babies: MutableList<Baby> = ArrayList()
            var birthExpected : Long= 0
            if (stage == 3) {
                // The local date-time is read as UTC and millis are divided by 1000, e.g. midnight
                // one day after the epoch gives 86400 seconds.
                babies.add(Baby(selectedTime.toInstant(ZoneOffset.UTC).toEpochMilli() / 1000,null,0))
            } else if (stage == 2) {
                birthExpected =  selectedTime.toInstant(ZoneOffset.UTC).toEpochMilli() / 1000
            }
            // On success the callback reports, stores the returned member, dismisses, notifies the
            // listener and then shows the stage toast; on error only a message is shown and the
            // dialog stays open.
            viewModel?.setLifeStageCheckMid(stage, birthExpected, babies, { it->
                ReportTracker.reportDateDialogClick(stageType, "yes")
                AccountHolder.setMember(it)
                dismiss()
                dismissListener?.onDismiss()
                when (stage) {
                    2 -> ToastUtils.show("预产期设置成功")
                    3 -> ToastUtils.show("宝宝生日设置成功")
                }
            }, {
                ToastUtils.showError(it)
            })
        }
        binding.cancel.setOnClickListener {
            ReportTracker.reportDateDialogClick(stageType, "cancel")
            dismiss()
        }
        // Finish starts dimmed until a date is picked; clicks still reach its listener, which
        // relies on the null check instead.
        updateFinishButton(false)
    }

    /**
     * Changes only alpha and the selected state; it does not disable clicks.
     */
    private fun updateFinishButton(isSelectable:Boolean){
        if (isSelectable){
            binding.finish.alpha = 1f
            binding.finish.isSelected = true
        }else{
            binding.finish.alpha = 0.5f
            binding.finish.isSelected = false
        }
    }


    companion object {
        fun show(fragmentActivity: FragmentActivity, dismissListener: BaseDialogFragment.OnDismissListener) {
            // Returns without showing when the member has no stages, the first stage is not 2 or
            // 3, or a pregnant stage already has a nonzero due date; only the first stage is
            // checked.
            if (AccountHolder.getMember()?.liftStages.isNullOrEmpty()
                    || (AccountHolder.getMember()?.liftStages!![0].stage != 2 && AccountHolder.getMember()?.liftStages!![0].stage != 3)
                    || (AccountHolder.getMember()?.liftStages!![0].stage == 2 && AccountHolder.getMember()?.liftStages!![0].birthExpected != 0L)) {
                return
            }
            // A baby stage that already lists babies is skipped as well.
            if (AccountHolder.getMember()?.liftStages!![0].stage == 3 && !AccountHolder.getMember()?.liftStages!![0].babyList.isNullOrEmpty()) {
                return
            }
            val dialog = EditStageInfoDialog()
            dialog.dismissListener = dismissListener
            dialog.stage = AccountHolder.getMember()?.liftStages!![0].stage
            val config: BaseDialogFragment.Params = BaseDialogFragment.createParams().apply {
                setGravity(Gravity.CENTER)
                setCancelable(false, false)
                setDimEnabled(false)
                setAnimStyle(R.style.EnlargeAnimDialog)
            }
            dialog.applyParams(config)
            BaseDialogFragment.showDialog(fragmentActivity, dialog)
        }
    }
}
