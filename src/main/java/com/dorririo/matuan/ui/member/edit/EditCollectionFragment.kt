/*
 * Lets the user set a life stage: stage 2 with a due date, or stage 3 with a baby's birthday.
 * Dates are picked in DatePickerHelper dialogs and kept in the dueDate and birthDate fields. The
 * finish button validates the date for the current stage and sends it through
 * MemberViewModel.setLifeStageCheckMid. On success the member is stored, a preference and a stat
 * are written, and the OnFinishListener fires. onViewCreated must run first: it creates the
 * binding and view model and sets stage 2 as the default, and setListener is needed for any
 * completion to be reported.
 */
package com.dorririo.matuan.ui.member.edit

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import com.dorririo.matuan.Mama
import com.dorririo.matuan.MamaConfig
import com.dorririo.matuan.MamaSharedPreferences
import com.dorririo.matuan.R
import com.dorririo.matuan.api.entity.Baby
import com.dorririo.matuan.ui.auth.LoginActivity
import com.dorririo.matuan.ui.auth.api.AuthManager
import com.dorririo.matuan.ui.member.model.MemberViewModel
import com.dorririo.matuan.ui.tabs.model.MainActionViewModel
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.Period
import org.threeten.bp.ZoneOffset
import unnamed.AccountHolder
import unnamed.ActionEvent
import unnamed.AppConfig
import unnamed.BasePageFragment
import unnamed.DatePickerHelper
import unnamed.XlogHelper
import com.dorririo.matuan.databinding.FragmentInfoCollectionBinding
import unnamed.LoginAction
import com.gyf.immersionbar.OnBarListener
import com.gyf.immersionbar.ImmersionBar
import com.gyf.immersionbar.BarProperties
import unnamed.ToastUtils

/**
 * 修改倆子信息
 */
class EditCollectionFragment : BasePageFragment() {

    /**
     * Receives a pageState event for each tap and selection on this page; viewModels scopes it to
     * this fragment.
     */
    private val actionViewModel by viewModels<MainActionViewModel>()

    /**
     * Stays 0 until onViewCreated calls selectStage2; 2 means due-date mode and 3 means birthday
     * mode. The finish handler does nothing for any other value, and the value is passed unchanged
     * to setLifeStageCheckMid.
     */
    private var stage = 0

    /**
     * Written by both the due-date picker and the pregnancy calculator, and read by submitDueDate.
     */
    private var dueDate: LocalDateTime? = null

    /**
     * Written only by the showBabyBirth picker.
     */
    private var birthDate: LocalDateTime? = null

    /**
     * Assigned in onViewCreated, so using it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var binding: FragmentInfoCollectionBinding

    /**
     * Invoked after a successful submit, a skip or a login; while it is null those paths end
     * without notifying anyone.
     */
    private var listener: OnFinishListener? = null

    /**
     * Created in onViewCreated; setLifeStage does nothing while it is still null.
     */
    var memberViewModel: MemberViewModel? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Only inflates the layout; the binding is attached to this view in onViewCreated.
        return inflater.inflate(R.layout.fragment_info_collection, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs before the binding exists because it only touches the host window.
        applyTransparentStatusBar()
        binding = FragmentInfoCollectionBinding.bind(view)
        memberViewModel = ViewModelProvider(this).get(MemberViewModel::class.java)

        // swallow clicks so they don't reach views underneath
        binding.rootLayout.setOnClickListener {
        }
        binding.tvState2.setOnClickListener {
            actionViewModel.pageState(ActionEvent.stage2TabClick())
            selectStage2()
        }
        // Does the reverse of selectStage2: it switches to birthday mode and swaps which tab is
        // highlighted.
        binding.tvState3.setOnClickListener {
            actionViewModel.pageState(ActionEvent.stage3TabClick())
            stage = 3
            binding.stage2Layout.isVisible = false
            binding.stage3Layout.isVisible = true
            binding.tvState2.isSelected = false
            binding.tvState3.isSelected = true
            binding.imgStage2.alpha = 0.4F
            binding.imgStage3.alpha = 1F
            binding.stage2Flag.isVisible = false
            binding.stage3Flag.isVisible = true
        }

        // If the current stage has no date yet, it shows a toast and opens the matching picker,
        // submitting only when the picker reports that a date was chosen.
        binding.finish.setOnClickListener {
            actionViewModel.pageState(ActionEvent.finishClick())
            val baby = ArrayList<Baby>()
            when (stage) {
                2 -> {
                    //预产期
                    if (dueDate == null) {
                        ToastUtils.show("选择您的预产期")
                        showStage2LayoutSelect {
                            // false means the dialog was dismissed without a selection, so nothing
                            // is submitted.
                            if (!it) return@showStage2LayoutSelect
                            submitDueDate()
                        }
                    } else {
                        submitDueDate()
                    }
                }
                3 -> {
                    if (birthDate == null) {
                        ToastUtils.show("请设置宝宝生日")
                        showBabyBirth {
                            if (!it) return@showBabyBirth
                            submitBirthDate()
                        }
                    } else {
                        submitBirthDate()
                    }
                }
                else -> {
                    //nothing
                }
            }
        }
        // 孩子生日
        binding.chooseBirthday.setOnClickListener {
            actionViewModel.pageState(ActionEvent.babyBirthClick())
            showBabyBirth()
        }
        binding.stage2Layout.setOnClickListener {
            actionViewModel.pageState(ActionEvent.dueDateClick())
            showStage2LayoutSelect()
        }
        // A logged-in user finishes at once. Otherwise LoginActivity is launched with the extra
        // "from"="collection_login", and the listener fires from LoginAction's callback. Any
        // throwable is printed and logged rather than propagated.
        binding.goLogin.setOnClickListener {
            actionViewModel.pageState(ActionEvent.loginClick())
            val host = context as FragmentActivity
            try {
                if (AuthManager.isLoggedIn()) { //已登录
                    listener?.invoke()
                } else {
                    val act = Mama.getActivityFromContext(host)
                    if (act is FragmentActivity) {
                        LoginAction(act, Intent(host, LoginActivity::class.java).putExtra(
                            "from", "collection_login"), {
                            listener?.invoke()
                        })
                            .launch { }
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                XlogHelper.logError("tryActionWithLogin", e)
            }
        }
        // swallow clicks so they don't reach views underneath
        binding.contentLayout.setOnClickListener {
        }

        //pregnancy helper 计算预产期
        binding.dueCalculator.setOnClickListener {
            actionViewModel.pageState(ActionEvent.calculateDueDateClick())
            // The picker is limited to the last AppConfig.pregnancyDays() days. The picked date
            // plus that many days becomes the due date. With N days, picking a date N-10 days ago
            // gives a due date 10 days from now.
            val now = LocalDateTime.now()
            val builder = DatePickerHelper.builder().apply {
                setMinDate(now.minusDays(AppConfig.pregnancyDays()))
                setMaxDate(now)
            }
            DatePickerHelper.show(
                it,
                getString(R.string.calculate_pregnancy_title),
                getString(R.string.calculate_pregnancy_subtitle),
                builder,
                object : DatePickerHelper.OnDateSelectedListener {
                    override fun onDateSelected(time: LocalDateTime) {
                        time.plusDays(AppConfig.pregnancyDays()).let { dueTime ->
                            binding.edc.text = formatDate(dueTime)
                            context?.let { c ->
                                binding.edc.setTextColor(ContextCompat.getColor(c, R.color.CT_2))
                            }
                            dueDate = dueTime
                            actionViewModel.pageState(ActionEvent.dueDateSelected())
                        }
                    }
                }
            )
        }
        binding.skip.setOnClickListener {
            actionViewModel.pageState(ActionEvent.skipClick())
            listener?.invoke()
        }

        // Skip is shown only when the local config value is the Int 1; a missing config, any other
        // value or a non-Int hides it.
        val skip =
            MamaConfig.localConfig?.opt("skip_set_life_stage") as? Int
        if (skip != 1) {
            binding.skip.visibility = View.GONE
        } else {
            binding.skip.visibility = View.VISIBLE
        }
        binding.finish.isSelected = true
        // On each bar change, the skip button's top margin is set to the status bar height plus
        // 12dp. For example, a 72px status bar at density 3 gives 72 + 36 = 108px. init() then
        // applies the bar setup.
        ImmersionBar.with(this).apply {
            setOnBarListener(object : OnBarListener {
                override fun onBarChange(insets: BarProperties) {
                    val params = binding.skip.layoutParams as ConstraintLayout.LayoutParams
                    params.topMargin = insets.statusBarHeight + TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        12f,
                        Resources.getSystem().displayMetrics
                    ).toInt()
                    binding.skip.layoutParams = params
                }
            })
            init()
        }
        // Every opening starts in due-date mode.
        selectStage2()
    }

    fun submitDueDate() {
        // Returns silently when no due date has been picked.
        val date = dueDate ?: return
        // Compares against today's midnight, so a due date of today passes and yesterday is
        // rejected.
        if (LocalDateTime.now().withHour(0).withMinute(0).withSecond(0).withNano(0).isAfter(date)) {
            ToastUtils.show("预产期不能早于当前时间")
            return
        }
        // Converts using ZoneOffset.UTC, so the local wall-clock value is read as UTC and then cut
        // to whole seconds. The due date goes in as stageData, with an empty baby list.
        val seconds = date.toInstant(ZoneOffset.UTC).toEpochMilli() / 1000
        setLifeStage(seconds, ArrayList())
    }

    /**
     * Rejects a birthday in the future or more than 16 whole years back. It then sends one Baby
     * with the epoch seconds, null and 0, with stageData 0.
     */
    fun submitBirthDate() {
        val baby = ArrayList<Baby>()
        val date = birthDate ?: return
        if (LocalDateTime.now().isBefore(date)) {
            ToastUtils.show("宝宝的生日不能晚于当前时间")
            return
        }
        // Period years count only whole years. A child aged 16 years 11 months passes, while a
        // child aged 17 years is rejected.
        if (Period.between(date.toLocalDate(), LocalDate.now()).years > 16) {
            ToastUtils.show("宝宝年龄不能超过16岁")
            return
        }
        val seconds = date.toInstant(ZoneOffset.UTC).toEpochMilli() / 1000
        baby.add(Baby(seconds, null, 0))
        setLifeStage(0, baby)
    }

    @SuppressLint("InflateParams")
    private fun showBabyBirth(onResult: (Boolean) -> Unit = {}) {
        // Truncated to today's midnight so the range runs from 16 years before today up to today.
        // An existing birthDate is preselected.
        val now = LocalDateTime.now().withHour(0).withMinute(0).withSecond(0).withNano(0)
        DatePickerHelper.let { helper ->
            val builder = if (birthDate != null) {
                helper.builder().apply {
                    setMinDate(now.minusYears(16))
                    setMaxDate(now)
                    setSelectedDate(birthDate)
                }
            } else {
                helper.builder().apply {
                    setMinDate(now.minusYears(16))
                    setMaxDate(now)
                }
            }
            // Set just before onResult(true), so a dismiss after a selection does not also report
            // false; onResult(false) comes only from a dismissal with no date chosen.
            var dismissed = false
            helper.show(
                binding.chooseBirthday,
                "设置宝宝生日",
                "",
                builder,
                object : DatePickerHelper.OnDateSelectedListener {
                    override fun onDateSelected(time: LocalDateTime) {
                        birthDate = time
                        binding.childbirth.text = birthDate?.let { formatDate(it) }
                        context?.let {
                            binding.childbirth.setTextColor(ContextCompat.getColor(it, R.color.CT_2))
                        }
                        actionViewModel.pageState(ActionEvent.babyBirthSelected())
                        dismissed = true
                        onResult(true)
                    }
                },
                DialogInterface.OnDismissListener {
                    if (!dismissed) onResult(false)
                }
            )
        }
    }

    /**
     * Same flow as showBabyBirth, but the range runs from today to 279 days ahead and an existing
     * dueDate is preselected.
     */
    private fun showStage2LayoutSelect(onResult: (Boolean) -> Unit = {}) {
        val now = LocalDateTime.now().withHour(0).withMinute(0).withSecond(0).withNano(0)
        DatePickerHelper.let { helper ->
            val builder = if (dueDate != null) {
                helper.builder().apply {
                    setMinDate(now)
                    setMaxDate(now.plusDays(279))
                    setSelectedDate(dueDate)
                }
            } else {
                DatePickerHelper.builder().apply {
                    setMinDate(now)
                    setMaxDate(now.plusDays(279))
                }
            }
            var dismissed = false
            helper.show(
                binding.stage2Layout,
                "选择预产期",
                "后续有变动可随时调整",
                builder,
                object : DatePickerHelper.OnDateSelectedListener {
                    override fun onDateSelected(time: LocalDateTime) {
                        dueDate = time
                        binding.edc.text = dueDate?.let { formatDate(it) }
                        context?.let { c ->
                            binding.edc.setTextColor(ContextCompat.getColor(c, R.color.CT_2))
                        }
                        actionViewModel.pageState(ActionEvent.dueDateSelected())
                        dismissed = true
                        onResult(true)
                    }
                },
                DialogInterface.OnDismissListener {
                    if (!dismissed) onResult(false)
                }
            )
        }
    }

    /**
     * Default stage setup: it shows the due-date layout and its flag, selects its tab, and dims
     * the stage 3 image to 0.4 alpha.
     */
    fun selectStage2() {
        stage = 2
        binding.stage3Layout.isVisible = false
        binding.stage2Layout.isVisible = true
        binding.tvState2.isSelected = true
        binding.tvState3.isSelected = false
        binding.imgStage2.alpha = 1F
        binding.imgStage3.alpha = 0.4F
        binding.stage2Flag.isVisible = true
        binding.stage3Flag.isVisible = false
    }

    /**
     * Zero-pads month and day into year-MM-DD; month 3 day 5 gives "-03-05", while month 11 day 20
     * stays "-11-20".
     */
    private fun formatDate(time: LocalDateTime): CharSequence {
        val month = time.monthValue.toString()
        val day = time.dayOfMonth.toString()
        val monthReal = if (time.monthValue < 10) "0${time.monthValue}" else month
        val dayReal = if (time.dayOfMonth < 10) "0${time.dayOfMonth}" else day
        return "${time.year}-$monthReal-$dayReal"
    }

    /**
     * On success it stores the returned member in AccountHolder and writes show_first_page=false
     * to the Usage preferences. It then reports a "stage"/"enter" stat with key_login_strategy
     * (default 0) and fires the listener. Errors are only shown as a toast.
     */
    fun setLifeStage(stageData: Long, babyList: ArrayList<Baby>) {
        memberViewModel?.setLifeStageCheckMid(stage, stageData, babyList, {
            AccountHolder.setMember(it)
            Mama.getPreferences(MamaSharedPreferences.Usage.name)
                .edit()
                .putBoolean("show_first_page", false)
                .apply()
            actionViewModel.mainPageStat(
                "stage",
                "enter",
                Mama.getPreferences(MamaSharedPreferences.Usage.name)
                    .getInt("key_login_strategy", 0)
            )
            listener?.invoke()
        }, {
            ToastUtils.showError(it)
        })
    }

    fun setListener(listener: OnFinishListener) {
        this.listener = listener
    }

    /**
     * The translucent flag is first added for every version. On API 21+ it is cleared again in
     * favour of a transparent, self-drawn status bar, with the layout extended under it and the
     * light-status-bar flag set. On API 19–20 the translucent status flag is set.
     */
    fun applyTransparentStatusBar() {
        (context as FragmentActivity).window.apply {
            addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                statusBarColor = Color.TRANSPARENT
                val option = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
                decorView.systemUiVisibility = option
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                )
            }
        }
    }

    /**
     * Completion callback; the operator form lets callers write listener?.invoke().
     */
    interface OnFinishListener {
        operator fun invoke()
    }
}
