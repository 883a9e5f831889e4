/*
 * Lets the user set a pregnancy due date and submits it through MemberViewModel as life stage mode
 * 2. The user either picks the due date directly or picks an earlier date, and the code adds
 * AppConfig.pregnancyDays() to it. Both picker callbacks write dueTime, and the finish button
 * reads it. Finish rejects a missing or past date. On success the returned member goes to
 * AccountHolder, a stat is sent, and the host activity finishes with RESULT_OK. binding and
 * memberViewModel are set only in onViewCreated, so nothing here works before that runs.
 */
package com.dorririo.matuan.ui.member.edit

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import com.dorririo.matuan.Mama
import com.dorririo.matuan.R
import com.dorririo.matuan.databinding.FragmentStagePregnancyBinding
import com.dorririo.matuan.ui.member.model.MemberViewModel
import com.dorririo.matuan.ui.tabs.model.MainActionViewModel
import unnamed.AccountHolder
import unnamed.AppConfig
import unnamed.BasePageFragment
import unnamed.DatePickerHelper
import unnamed.StatActions
import unnamed.ToastUtils
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneOffset

class SelectStagePregnancyFragment : BasePageFragment() {

    lateinit var binding: FragmentStagePregnancyBinding
    /**
     * Null until a picker returns a date; the finish button refuses to submit while it is null.
     */
    private var dueTime: LocalDateTime? = null

    /**
     * Assigned in onViewCreated; while it is null, setLifeStage silently does nothing.
     */
    var memberViewModel: MemberViewModel? = null

    private var lifeStageListener: SelectLifeStageFragment.LifeStageListener? = null

    private val actionViewModel: MainActionViewModel by viewModels()

    fun setLifeStageListener(listener: SelectLifeStageFragment.LifeStageListener) {
        this.lifeStageListener = listener
    }

    companion object Factory {
        fun newFragment(): SelectStagePregnancyFragment {
            return SelectStagePregnancyFragment()
        }
    }

    /**
     * Both cancel and a successful save end here, so the caller gets RESULT_OK either way.
     */
    fun finishWithResult() {
        activity?.setResult(Activity.RESULT_OK)
        activity?.finish()
    }

    /**
     * dueDate is in epoch seconds and the baby list is always empty. The success callback passes
     * the returned member to AccountHolder, and the failure callback passes its error to
     * ToastUtils.showError.
     */
    fun setLifeStage(mode: Int, dueDate: Long) {
        memberViewModel?.setLifeStageCheckMid(
            mode,
            dueDate,
            ArrayList<com.dorririo.matuan.api.entity.Baby>(),
            {
                AccountHolder.setMember(it)
                actionViewModel.mainPageStat("info-pregnant", "enter")
                finishWithResult()
            },
            {
                ToastUtils.showError(it)
            }
        )
    }

    private fun updateDueDateText(time: LocalDateTime) {
        // Shows the formatted date followed by the pregnancy-week text in full-width parentheses.
        // The colour switches to CT_2 only while a context is attached.
        binding.edc.text = "${Mama.formatDate(time)}（${Mama.getPregnancyWeekText(time)}）"
        context?.let {
            binding.edc.setTextColor(ContextCompat.getColor(it, R.color.CT_2))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_stage_pregnancy, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding = FragmentStagePregnancyBinding.bind(view)

        memberViewModel = ViewModelProvider(this).get(MemberViewModel::class.java)

        // 初始化完成按钮
        binding.finish.isSelected = true
        actionViewModel.mainPageStat("info-pregnant", StatActions.main.enter())
        binding.cancel.setOnClickListener {
            actionViewModel.mainPageStat("info-pregnant", StatActions.main.click())
            finishWithResult()
        }
        binding.finish.setOnClickListener {
            if (dueTime == null) {
                ToastUtils.show("选择您的预产期")
                return@setOnClickListener
            }
            dueTime?.let { dt ->
                val today = LocalDateTime.now().withHour(0).withMinute(0).withSecond(0).withNano(0)
                if (today.isAfter(dueTime)) {
                    ToastUtils.show("预产期不能早于当前时间")
                    return@setOnClickListener
                }
                // The local wall-clock time is read as if it were UTC. So midnight on a date
                // always becomes that date's 00:00 UTC epoch seconds, whatever the device time
                // zone.
                val dueDate = dt.toInstant(ZoneOffset.UTC).toEpochMilli() / 1000
                setLifeStage(
                    2,
                    dueDate
                )
            }
        }
        binding.calculate.setOnClickListener {
            val now = LocalDateTime.now()
            val builder = DatePickerHelper.builder()
            // Limits the chosen date to the last pregnancyDays days, so adding pregnancyDays in
            // the callback puts the due date between now and pregnancyDays ahead.
            builder.setMinDate(now.minusDays(AppConfig.pregnancyDays()))
            builder.setMaxDate(now)
            DatePickerHelper.show(
                it,
                getString(R.string.calculate_pregnancy_title),
                getString(R.string.calculate_pregnancy_subtitle),
                builder,
                object : DatePickerHelper.OnDateSelectedListener {
                    override fun onDateSelected(time: LocalDateTime) {
                        // Example: if pregnancyDays() returned 280 and the user picked 10 days
                        // ago, dueTime lands 270 days from now.
                        dueTime = time.plusDays(AppConfig.pregnancyDays())
                        updateDueDateText(dueTime!!)
                    }
                }
            )
        }
        binding.dueDate.setOnClickListener {
            val today = LocalDateTime.now().withHour(0).withMinute(0).withSecond(0).withNano(0)
            // Both branches use the same today..today+279 range. Only the first preselects the
            // current dueTime, so reopening the picker shows the earlier choice.
            val builder = if (dueTime != null) {
                DatePickerHelper.builder().apply {
                    setMinDate(today)
                    setMaxDate(today.plusDays(279))
                    setSelectedDate(dueTime)
                }
            } else {
                DatePickerHelper.builder().apply {
                    setMinDate(today)
                    setMaxDate(today.plusDays(279))
                }
            }

            DatePickerHelper.show(
                it,
                "选择预产期",
                "后续有变动可随时调整",
                builder,
                object : DatePickerHelper.OnDateSelectedListener {
                    override fun onDateSelected(time: LocalDateTime) {
                        // A direct pick overwrites any date computed through the calculate picker.
                        dueTime = time
                        updateDueDateText(dueTime!!)
                    }
                }
            )
        }
    }
}
