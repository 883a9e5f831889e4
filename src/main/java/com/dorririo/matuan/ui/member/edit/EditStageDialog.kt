/*
 * Lets the user pick a life stage and save it through MemberViewModel. Stage 2 takes a due date;
 * stage 3 takes a baby's sex and birth date. setupViews wires the two stage tabs, the date pickers
 * and the sex sheet, then fills the fields from the member in AccountHolder. All of these handlers
 * share stageType, babySex, dueDate and birthDate, and the selected state of the finish button
 * shows whether the current stage is filled in. The finish handler checks those fields on its own
 * and calls setLifeStage; on success it stores the returned member, notifies the listener and
 * dismisses.
 */
package com.dorririo.matuan.ui.member.edit

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.dorririo.matuan.R
import com.dorririo.matuan.api.entity.Baby
import com.dorririo.matuan.ui.member.model.MemberViewModel

import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.Period
import org.threeten.bp.ZoneOffset

import unnamed.AppConfig
import unnamed.AppContext
import unnamed.BaseDialog
import unnamed.BaseDialogHost
import unnamed.DatePickerHelper
import com.dorririo.matuan.databinding.DialogStageEditBinding
import unnamed.AccountHolder
import unnamed.BaseDialogHost as SheetDialog
import unnamed.ToastUtils
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.fragment.app.FragmentActivity

class EditStageDialog(context: Context) : BaseDialog(context) {

    companion object {

        /**
         * Any exception from building or showing the dialog is caught and printed, so the caller
         * gets no dialog and its listener is never called.
         */
        fun show(activity: FragmentActivity, listener: OnFinishListener) {
            try {
                EditStageDialog(activity).apply {
                    this.listener = listener
                    show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    interface OnFinishListener {

        fun onFinished()
    }

    /**
     * Stays 0 until a tab handler sets it to 2 or 3; a finish click while it is 0 sends time 0 and
     * an empty baby list.
     */
    private var stageType: Int = 0
    lateinit var binding: DialogStageEditBinding
    private var viewModel: MemberViewModel? = null
    private var listener: OnFinishListener? = null

    /**
     * -1 means no sex chosen yet; the boy option sets 1 and the girl option sets 2.
     */
    private var babySex = -1
    private var dueDate: LocalDateTime? = null
    private var birthDate: LocalDateTime? = null

    /**
     * Setting a listener on dataLayout makes it clickable, so taps on empty parts of it are
     * consumed and do nothing.
     */
    object NoOpClickListener : View.OnClickListener {
        override fun onClick(view: View?) {
        }
    }

    private class DismissClickListener(private val sheet: SheetDialog?) : View.OnClickListener {
        override fun onClick(view: View?) {
            sheet?.dismiss()
        }
    }

    /**
     * Zero-pads month and day to two digits, so month 3 and day 5 come out as year-03-05.
     */
    private fun formatDate(time: LocalDateTime): CharSequence {
        var month = time.monthValue.toString()
        var day = time.dayOfMonth.toString()

        if (time.monthValue < 10) month = "0" + time.monthValue
        if (time.dayOfMonth < 10) day = "0" + time.dayOfMonth
        return "${time.year}-$month-$day"
    }

    private fun showGenderSheet() {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.view_sheet_baby_gender, null, false)
        // If context is null, sheet is null; the handlers still update babySex, but nothing is
        // shown or dismissed.
        val sheet = context?.let { BaseDialogHost.create(it, view) }
        view.findViewById<TextView>(R.id.item1).text = "设置宝宝性别"
        view.findViewById<View>(R.id.boy).setOnClickListener {
            babySex = 1
            updateStageView()
            sheet?.dismiss()
        }
        view.findViewById<View>(R.id.girl).setOnClickListener {
            babySex = 2
            updateStageView()
            sheet?.dismiss()
        }
        view.findViewById<View>(R.id.cancel).setOnClickListener(DismissClickListener(sheet))
        sheet?.show()
    }

    /**
     * Shows the label and icon for babySex; any other value, such as a restored gender other than
     * 1 or 2, shows the fallback text without changing the icon.
     */
    private fun updateStageView() {
        when (babySex) {
            1 -> {
                binding.childSex.text = "团仔"
                binding.genderIcon.setImageResource(R.drawable.ic_gender_boy)
            }
            2 -> {
                binding.childSex.text = "团妞"
                binding.genderIcon.setImageResource(R.drawable.ic_gender_girl)
            }
            else -> binding.childSex.text = "其它"
        }
        binding.childSex.visibility = View.VISIBLE
        binding.sexLabel.visibility = View.GONE
        // Finish looks ready only when both birthDate and babySex are set, which matches what the
        // stage 3 branch of the finish handler needs.
        binding.finish.isSelected = !(birthDate == null || babySex == -1)
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_stage_edit
    }

    override fun setupViews() {
        super.setupViews()
        binding = DialogStageEditBinding.bind(contentView)
        // Requires the dialog's context to be a ViewModelStoreOwner, or the cast throws.
        viewModel =
            ViewModelProvider(context as ViewModelStoreOwner)[MemberViewModel::class.java]

        // Switches to stage 2 but keeps birthDate and babySex, so switching back to stage 3
        // restores what was entered there.
        binding.tvState2.setOnClickListener {
            binding.tvState2.isSelected = true
            binding.tvState3.isSelected = false
            binding.childGenderLayout.visibility = View.GONE
            binding.dataLayout.visibility = View.VISIBLE

            binding.infoIcon.setImageResource(R.drawable.ic_calendar)
            binding.infoLabel.text = "设置预产期"

            binding.stage2Icon.setImageResource(R.drawable.ic_stage2_select)
            binding.stage3Icon.setImageResource(R.drawable.ic_stage3)
            if (dueDate != null) {
                binding.infoLabel.visibility = View.GONE
                binding.childInfo.visibility = View.VISIBLE
                binding.childInfo.text = dueDate?.let { formatDate(it) }
                binding.finish.isSelected = true
            } else {
                binding.infoLabel.visibility = View.VISIBLE
                binding.childInfo.visibility = View.GONE
                binding.finish.isSelected = false
            }
            stageType = 2
        }

        // Unlike stage 2, stage 3 needs both the birth date and the sex before the date is shown
        // and finish is marked ready.
        binding.tvState3.setOnClickListener {
            binding.tvState2.isSelected = false
            binding.tvState3.isSelected = true
            binding.childGenderLayout.visibility = View.VISIBLE
            binding.dataLayout.visibility = View.GONE

            binding.infoIcon.setImageResource(R.drawable.ic_birth)
            binding.infoLabel.text = "设置宝宝生日"

            binding.stage2Icon.setImageResource(R.drawable.ic_stage2)
            binding.stage3Icon.setImageResource(R.drawable.ic_stage3_select)

            if (birthDate != null && babySex != -1) {
                binding.infoLabel.visibility = View.GONE
                binding.childInfo.visibility = View.VISIBLE
                binding.childInfo.text = birthDate?.let { formatDate(it) }
                binding.finish.isSelected = true
            } else {
                binding.infoLabel.visibility = View.VISIBLE
                binding.childInfo.visibility = View.GONE
                binding.finish.isSelected = false
            }
            stageType = 3
        }
        binding.childGenderLayout.setOnClickListener {
            showGenderSheet()
        }

        // Validates the current stage on each click and shows a toast and returns on the first
        // failing check; it does not rely on finish.isSelected.
        binding.finish.setOnClickListener {
            val babyList = ArrayList<Baby>()
            // Due date in epoch seconds for the pregnancy stage, 0 otherwise
            val time = when (stageType) {
                2 -> {
                    if (dueDate == null) {
                        ToastUtils.show("选择您的预产期")
                        return@setOnClickListener
                    }

                    // Compares against today at midnight, so a due date of today passes and any
                    // earlier date is rejected, because isAfter is strict.
                    if (LocalDateTime.now().withHour(0).withMinute(0).withSecond(0).withNano(0).isAfter(dueDate)) {
                        ToastUtils.show("预产期不能早于当前时间")
                        return@setOnClickListener
                    }
                    // The local date-time is read as UTC and turned into epoch seconds; the
                    // restore code uses the same UTC rule, so the calendar date survives a round
                    // trip.
                    dueDate!!.toInstant(ZoneOffset.UTC).toEpochMilli() / 1000
                }
                3 -> {
                    if (babySex < 0) {
                        ToastUtils.show("选择宝宝的性别")
                        return@setOnClickListener
                    }
                    if (birthDate == null) {
                        ToastUtils.show("选择宝宝的生日")
                        return@setOnClickListener
                    }

                    if (LocalDateTime.now().isBefore(birthDate)) {
                        ToastUtils.show("宝宝的生日不能晚于当前时间")
                        return@setOnClickListener
                    }

                    // Only whole years count: a baby aged 16 years and 11 months passes, and one
                    // aged 17 fails.
                    val diff = Period.between(birthDate?.toLocalDate(), LocalDate.now())
                    if (diff.years > 16) {
                        ToastUtils.show("宝宝年龄不能超过16岁")
                        return@setOnClickListener
                    }

                    // For stage 3 the birth date goes inside the Baby entry in seconds, and the
                    // stage time stays 0.
                    babyList.add(Baby(birthDate!!.toInstant(ZoneOffset.UTC).toEpochMilli() / 1000, null, babySex))
                    0L
                }
                else -> 0L
            }

            // The failure callback is empty, so on failure the dialog stays open with its fields
            // unchanged.
            viewModel?.setLifeStage(stageType, time, babyList, { member ->
                AccountHolder.setMember(member)

                listener?.onFinished()
                dismiss()
            }, {

            })
        }

        // Chooses the picker title and date range from whichever tab is selected.
        binding.dateButton.setOnClickListener {
            // Truncated to midnight so the picker limits fall on day boundaries.
            var now = LocalDateTime.now().withHour(0).withMinute(0).withSecond(0).withNano(0)

            var builder: DatePickerHelper.Builder? = null
            var title = ""
            var subtitle = ""
            // If neither tab is selected, the builder stays null and title and subtitle stay empty.
            if (binding.tvState2.isSelected && !binding.tvState3.isSelected) {
                title = "选择预产期"
                subtitle = "后续有变动可随时调整"
                builder = DatePickerHelper.builder().apply {
                    setMinDate(now)
                    // Due dates can be chosen from today up to 279 days later.
                    setMaxDate(now.plusDays(279))
                    if (dueDate != null) {
                        setSelectedDate(dueDate)
                    }

                }
            } else if (!binding.tvState2.isSelected && binding.tvState3.isSelected) {
                title = "设置宝宝生日"
                subtitle = ""
                if (birthDate != null) {
                    builder = DatePickerHelper.builder().apply {
                        // Birth dates can be chosen from 16 years ago up to today, matching the
                        // age check in the finish handler.
                        setMinDate(now.minusYears(16))
                        setMaxDate(now)
                        setSelectedDate(birthDate)
                    }
                } else {
                    builder = DatePickerHelper.builder().apply {
                        setMinDate(now.minusYears(16))
                        setMaxDate(now)
                    }
                }
            }


            DatePickerHelper.show(
                it,
                title,
                subtitle,
                builder,
                object : DatePickerHelper.OnDateSelectedListener {
                    override fun onDateSelected(time: LocalDateTime) {
                        binding.childInfo.visibility = View.VISIBLE
                        binding.infoLabel.visibility = View.GONE
                        binding.childInfo.text = time?.let { formatDate(it) }

                        // The picked date goes to dueDate or birthDate depending on the tab; for
                        // stage 3 finish becomes ready only if a sex is already set.
                        if (binding.tvState2.isSelected && !binding.tvState3.isSelected) {
                            dueDate = time
                            binding.finish.isSelected = true
                        } else if (!binding.tvState2.isSelected && binding.tvState3.isSelected) {
                            birthDate = time
                            binding.finish.isSelected = !(birthDate == null || babySex == -1)
                        }
                    }
                })
        }

        // Restores only the member's first life stage; if there is no stored member, the dialog
        // starts with no tab selected.
        AccountHolder.getMember()?.let { member ->
            if (member.liftStages?.size ?: 0 < 1) {
                // Clicking the tab first runs its handler, which sets stageType and resets the
                // views. The lines after it then fill in the stored value and override that reset.
                binding.tvState2.performClick()
                binding.infoLabel.text = "设置预产期"
            } else {
                val stage = member.liftStages!![0]
                when (stage.stage) {
                    2 -> {
                        binding.tvState2.performClick()
                        // Reverses the save conversion: stored seconds times 1000, read as UTC.
                        dueDate = LocalDateTime.ofInstant(
                            Instant.ofEpochMilli(stage.birthExpected * 1000),
                            ZoneOffset.UTC
                        )
                        binding.childInfo.text = formatDate(
                            LocalDateTime.ofInstant(
                                Instant.ofEpochMilli(stage.birthExpected * 1000),
                                ZoneOffset.UTC
                            )
                        )
                        binding.childInfo.visibility = View.VISIBLE
                        binding.infoLabel.visibility = View.GONE
                        binding.finish.isSelected = true
                    }
                    3 -> {
                        binding.tvState3.performClick()
                        // With no baby stored, birthDate and babySex stay unset, so the tab
                        // handler's empty state and a not-ready finish button remain.
                        if (stage.babyList.isNullOrEmpty()) {
                            binding.childInfo.text = "设置宝宝生日"
                        } else {
                            val baby = stage.babyList!![0]
                            birthDate = LocalDateTime.ofInstant(
                                Instant.ofEpochMilli(baby.birth * 1000),
                                ZoneOffset.UTC
                            )
                            binding.childInfo.text = formatDate(
                                LocalDateTime.ofInstant(
                                    Instant.ofEpochMilli(baby.birth * 1000),
                                    ZoneOffset.UTC
                                )
                            )
                            binding.childInfo.visibility = View.VISIBLE
                            binding.infoLabel.visibility = View.GONE
                            // updateStageView runs after birthDate is set, so it can mark finish
                            // as ready when the stored gender is valid.
                            babySex = baby.gender
                            updateStageView()
                        }
                    }
                    else -> {
                        // Any stored stage other than 2 or 3 opens on the stage 2 tab.
                        binding.tvState2.performClick()
                        binding.infoLabel.text = "设置预产期"
                    }
                }
            }

        }
        binding.dataLayout.setOnClickListener(NoOpClickListener)

        // Works out a due date from an earlier start date picked by the user; the picker allows
        // dates from AppConfig.pregnancyDays() days ago up to now.
        binding.calcPregnancyButton.setOnClickListener {
            val now = LocalDateTime.now()

            val builder = DatePickerHelper.builder()
            // Unlike the date button, now is not truncated here, so the limits carry the current
            // time of day.
            builder.setMinDate(now.minusDays(AppConfig.pregnancyDays()))
            builder.setMaxDate(now)

            DatePickerHelper.show(
                it,
                AppContext.getString(R.string.calculate_pregnancy_title),
                AppContext.getString(R.string.calculate_pregnancy_subtitle),
                builder,
                object : DatePickerHelper.OnDateSelectedListener {
                    override fun onDateSelected(time: LocalDateTime) {
                        // The due date is the picked date plus pregnancyDays(); picking a date N
                        // days ago gives a due date pregnancyDays() minus N days from now.
                        val due = time.plusDays(AppConfig.pregnancyDays())
                        binding.childInfo.text = formatDate(due)
                        binding.childInfo.visibility = View.VISIBLE
                        binding.infoLabel.visibility = View.GONE
                        dueDate = due
                        // dueDate is stored whichever tab is selected, but finish is marked ready
                        // only on the stage 2 tab.
                        if (binding.tvState2.isSelected && !binding.tvState3.isSelected) {
                            binding.finish.isSelected = true
                        }
                    }
                })
        }
    }

}
