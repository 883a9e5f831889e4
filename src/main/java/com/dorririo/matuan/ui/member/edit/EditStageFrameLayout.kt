/*
 * Provides a frame layout where the user picks one of five life stages, numbered 2 to 6, and fills
 * in that stage's details. Every change is reported through two callbacks. Each constructor
 * inflates the binding, wires the row click listeners and builds the stage selectors and baby
 * list. bindMember installs the callbacks and mode, then replays the member's first saved stage by
 * clicking the matching selector; that selector's listener stores stageType and calls
 * dispatchStageResult. In multi-baby mode the stage 3 details live in FlowAdapter items of type
 * Baby, and in single mode they live in childBirthTime and gender.
 */
package com.dorririo.matuan.ui.member.edit

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorririo.matuan.Mama
import com.dorririo.matuan.R
import com.dorririo.matuan.api.entity.Baby
import com.dorririo.matuan.api.entity.Member
import com.dorririo.matuan.ui.widget.CommonDrawable
import org.threeten.bp.Instant
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneOffset
import unnamed.BaseDialogHost
import unnamed.ChildBirthClickListener
import unnamed.ChildGenderClickListener
import androidx.core.content.ContextCompat
import unnamed.EditStageClickListener
import unnamed.FlowAdapter
import unnamed.GuideHelper
import com.dorririo.matuan.databinding.LayoutEditStageBinding
import unnamed.StageDatePickerClickListener
import unnamed.ToastUtils

class EditStageFrameLayout : FrameLayout {

    /**
     * Stage 2 time, built as UTC from epoch seconds in bindMember or passed to setStage2Time. It
     * is null until one of those sets it, and dispatchStageResult sends it as-is.
     */
    private var stage2Time: LocalDateTime? = null
    /**
     * Single-baby birth time for stage 3. In the shown code only bindMember assigns it, from the
     * first baby's birth seconds.
     */
    private var childBirthTime: LocalDateTime? = null
    /**
     * Currently selected stage. It stays 0 until a selector is clicked, so dispatchStageResult
     * reports 0 with a null time and gender -1.
     */
    private var stageType = 0

    // 多胎模式（多生宝宝）
    private var multiBabyMode = true

    // 性别
    private var gender = -1

    /**
     * Inflated on first access, which happens inside each constructor. It is attached to this
     * layout because attachToRoot is true, and all later view lookups go through it.
     */
    private val binding by lazy {
        LayoutEditStageBinding.inflate(LayoutInflater.from(context), this, true)
    }

    /**
     * setupStageSelectors must run here, before bindMember, because bindMember replays saved state
     * through performClick on those selectors.
     */
    constructor(context: Context) : super(context) {
        binding.run {
            editStageLayout.setOnClickListener(EditStageClickListener(this@EditStageFrameLayout))
            stageDateLayout.setOnClickListener(StageDatePickerClickListener(this@EditStageFrameLayout))
            stage2Layout.setOnClickListener(ChildBirthClickListener(this@EditStageFrameLayout))
            childGenderLayout.setOnClickListener(ChildGenderClickListener(this@EditStageFrameLayout))
            setupStageSelectors()
            setupBabyList()
        }
    }

    /**
     * Used when the view is inflated from XML. Its setup is identical to the one-argument
     * constructor, so a change to one must be copied to the other.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        binding.run {
            editStageLayout.setOnClickListener(EditStageClickListener(this@EditStageFrameLayout))
            stageDateLayout.setOnClickListener(StageDatePickerClickListener(this@EditStageFrameLayout))
            stage2Layout.setOnClickListener(ChildBirthClickListener(this@EditStageFrameLayout))
            childGenderLayout.setOnClickListener(ChildGenderClickListener(this@EditStageFrameLayout))
            setupStageSelectors()
            setupBabyList()
        }
    }

    /**
     * Default no-ops keep dispatchStageResult harmless before bindMember installs the real
     * callbacks.
     */
    private var saveCallback: (buttonEnable: Boolean) -> Unit = {}
    private var dataCallback: (stageType: Int, dateTime: LocalDateTime?, gender: Int) -> Unit =
        { _, _, _ -> }

    /**
     * Created in setupBabyList and null only before that call, which is why every read uses safe
     * calls.
     */
    private var adapter: FlowAdapter? = null

    /**
     * Updates the date text and stored time, then reports with the current stageType. The new time
     * therefore reaches dataCallback only while stage 2 is selected.
     */
    fun setStage2Time(stage2Time: LocalDateTime) = binding.run {
        edc.text = formatDate(stage2Time)
        edc.setTextColor(ContextCompat.getColor(context, R.color.CT_2))
        this@EditStageFrameLayout.stage2Time = stage2Time
        dispatchStageResult()
    }

    /**
     * Keeps only complete babies, meaning birth and gender are both non-zero, so a blank row
     * Baby(0, null, 0) is left out. Returns an empty list when the adapter is null.
     */
    val babyList: List<Baby>
        get() {
            val result = mutableListOf<Baby>()
            adapter?.items?.forEach {
                if (it is Baby && !(it.birth == 0L || it.gender == 0)) {
                    result.add(it)
                }
            }
            return result
        }

    /**
     * True unless some baby is half filled. Birth 0 with gender 2 gives false, while a blank row
     * (birth 0, gender 0) or a fully set baby keeps it true.
     */
    val checkBabyList: Boolean
        get() {
            var enable = true
            adapter?.items?.forEach {
                if (it is Baby) {
                    if ((it.birth == 0L && it.gender != 0) || (it.gender == 0 && it.birth != 0L)) {
                        enable = false
                    }
                }
            }
            return enable
        }

    /**
     * 多胎模式下列表为空时添加一个空白宝宝
     */
    private fun addDefaultBabyIfEmpty() {
        // Single-baby mode keeps its data outside the adapter, so no placeholder row is added.
        if (!multiBabyMode) {
            return
        }
        // When the adapter is null nothing happens, and a list with any item, Baby or not, is left
        // unchanged.
        adapter?.items?.let {
            if (it.size == 0) {
                val newDataList = mutableListOf<Baby>()
                newDataList.add(Baby(0L, null, 0))
                adapter?.setItems(newDataList)
            }
        }
    }

    /**
     * 是否展示第三阶段布局
     */
    fun setStage3Visible(isShow: Boolean) {
        // Only the layout for the current mode is toggled; the other one stays as
        // updateStage3Layout left it.
        if (multiBabyMode) {
            binding.stage3LayoutMany.visibility = if (isShow) View.VISIBLE else View.GONE
        } else {
            binding.stage3Layout.visibility = if (isShow) View.VISIBLE else View.GONE
        }
    }

    /**
     * Pads month and day to two digits by hand, so month 3 and day 5 become 03 and 05 while 11
     * stays 11. The year is printed unpadded, and the text from Mama.getPregnancyWeekText is
     * appended in full-width parentheses.
     */
    fun formatDate(dateTime: LocalDateTime): CharSequence {
        val plainMonthText = dateTime.month.value.toString()
        val plainDateText = dateTime.dayOfMonth.toString()
        val monthText = if (dateTime.month.value < 10) "0${dateTime.month.value}" else plainMonthText
        val dateText = if (dateTime.dayOfMonth < 10) "0${dateTime.dayOfMonth}" else plainDateText
        val fromDate = Mama.getPregnancyWeekText(dateTime)
        return "${dateTime.year}-$monthText-$dateText（$fromDate）"
    }

    /**
     * Mode and callbacks are stored, and the stage 3 layout switched, before any performClick,
     * because the selector listeners read multiBabyMode and invoke the callbacks. A null member
     * returns before any selector is clicked, so no stage is chosen and nothing is reported.
     */
    fun bindMember(
        member: Member?,
        call: (buttonEnable: Boolean) -> Unit,
        callResult: (stageType: Int, dateTime: LocalDateTime?, gender: Int) -> Unit,
        isCalculate: Boolean = false,
        isMany: Boolean = false// 是否为多生宝宝
    ) {
        multiBabyMode = isMany
        saveCallback = call
        dataCallback = callResult
        updateStage3Layout()
        if (member == null) {
            return
        }
        // Only the first life stage is used. A null or empty list falls back to stage 3.
        member.liftStages?.let { lifeStageList ->
            when {
                lifeStageList.size < 1 -> {
                    binding.stage3Select.performClick()
                }
                else -> {
                    val lifeStage = lifeStageList[0]
                    when (lifeStage.stage) {
                        2 -> {
                            // This click already reports stage 2 with the previous stage2Time, so
                            // the callbacks are invoked again below once the saved time is loaded.
                            binding.stage2Select.performClick()
                            // A birthExpected of 0 leaves the date text and stage2Time untouched.
                            // Other values are seconds, multiplied by 1000 for milliseconds and
                            // read as UTC with no local offset.
                            lifeStage.birthExpected.takeIf { it != 0L }?.let {
                                stage2Time = LocalDateTime.ofInstant(
                                    Instant.ofEpochMilli(it * 1000L),
                                    ZoneOffset.UTC
                                )
                                binding.edc.text =
                                    formatDate(
                                        LocalDateTime.ofInstant(
                                            Instant.ofEpochMilli(lifeStage.birthExpected * 1000L),
                                            ZoneOffset.UTC
                                        )
                                    )
                                binding.edc.setTextColor(ContextCompat.getColor(context, R.color.CT_2))
                            }
                            call.invoke(true)
                            callResult.invoke(2, stage2Time, gender)
                        }
                        3 -> {
                            // In multi mode, clicking stage 3 first adds a blank baby if the
                            // adapter is empty; setItems below then replaces it with the saved
                            // babies.
                            binding.stage3Select.performClick()
                            lifeStage.babyList.takeIf { it.isNullOrEmpty().not() }?.let {
                                if (multiBabyMode) {
                                    adapter?.setItems(lifeStage.babyList)
                                } else {
                                    // Single mode reads only the first baby, and any others in the
                                    // list are ignored.
                                    lifeStage.babyList!![0].let { singleBaby ->
                                        gender = singleBaby.gender
                                        binding.childGender.text = when (singleBaby.gender) {
                                            1 -> {
                                                binding.genderIcon.setImageResource(R.drawable.ic_gender_boy)
                                                "团仔"
                                            }
                                            2 -> {
                                                binding.genderIcon.setImageResource(R.drawable.ic_gender_girl)
                                                "团妞"
                                            }
                                            else -> {
                                                "未知"
                                            }
                                        }
                                        singleBaby.gender
                                        // Birth is taken as epoch seconds in UTC; a birth of 0
                                        // still yields a time, at the epoch.
                                        singleBaby.birth.let { birthSeconds ->
                                            childBirthTime = LocalDateTime.ofInstant(
                                                Instant.ofEpochMilli(birthSeconds * 1000L),
                                                ZoneOffset.UTC
                                            )
                                        }
                                        binding.childbirth.text = LocalDateTime.ofInstant(
                                            Instant.ofEpochMilli(singleBaby.birth * 1000L),
                                            ZoneOffset.UTC
                                        ).let { dateTime ->
                                            "${Mama.formatDate(dateTime)}（${Mama.getBabyAge(dateTime)}）"
                                        }
                                        binding.childGender.setTextColor(ContextCompat.getColor(context, R.color.CT_2))
                                        binding.childbirth.setTextColor(ContextCompat.getColor(context, R.color.CT_2))
                                        // Reports explicitly because the earlier stage 3 click
                                        // dispatched before childBirthTime and gender were set.
                                        call.invoke(true)
                                        callResult.invoke(3, childBirthTime, gender)
                                    }
                                }
                            } ?: let {
                                // With no saved babies, multi mode is reset to one blank row,
                                // while single mode keeps its previous fields.
                                if (multiBabyMode) {
                                    val newDataList = mutableListOf<Baby>()
                                    newDataList.add(Baby(0L, null, 0))
                                    adapter?.setItems(newDataList)
                                }
                            }
                        }
                        4 -> {
                            binding.stage4Select.performClick()
                        }
                        5 -> {
                            binding.stage5Select.performClick()
                        }
                        6 -> {
                            binding.stage6Select.performClick()
                        }
                        else -> {
                            // Stage numbers not matched above, such as 0 or 1, are shown as stage
                            // 3.
                            binding.stage3Select.performClick()
                        }
                    }
                }
            }
        } ?: let {
            binding.stage3Select.performClick()
        }
    }

    /**
     * saveCallback receives true in every branch. Stage 2 sends stage2Time, and stage 3 sends
     * childBirthTime, which only single mode fills. Every other stage sends null and -1 whatever
     * gender was chosen.
     */
    fun dispatchStageResult() {
        when (stageType) {
            2 -> {
                saveCallback.invoke(true)
                dataCallback.invoke(stageType, stage2Time, gender)
            }
            3 -> {
                saveCallback.invoke(true)
                dataCallback.invoke(stageType, childBirthTime, gender)
            }
            else -> {
                saveCallback.invoke(true)
                dataCallback.invoke(stageType, null, -1)
            }
        }
    }

    /**
     * Each selector marks itself selected and clears the other four, so exactly one stays selected
     * after any click. stage2Layout is shown only for stage 2.
     */
    fun setupStageSelectors() {
        binding.layoutStage2.visibility = View.VISIBLE
        binding.stage2Select.setOnClickListener {
            binding.stage2Select.isSelected = true
            binding.stage3Select.isSelected = false
            binding.stage4Select.isSelected = false
            binding.stage5Select.isSelected = false
            binding.stage6Select.isSelected = false
            binding.stage2Layout.visibility = View.VISIBLE
            setStage3Visible(false)
            stageType = 2
            dispatchStageResult()
        }
        binding.stage3Select.setOnClickListener {
            binding.stage2Select.isSelected = false
            binding.stage3Select.isSelected = true
            binding.stage4Select.isSelected = false
            binding.stage5Select.isSelected = false
            binding.stage6Select.isSelected = false
            binding.stage2Layout.visibility = View.GONE
            setStage3Visible(true)
            stageType = 3
            dispatchStageResult()
            // Runs after the dispatch, so the placeholder row appears without another callback.
            addDefaultBabyIfEmpty()
        }
        binding.stage4Select.setOnClickListener {
            binding.stage2Select.isSelected = false
            binding.stage3Select.isSelected = false
            binding.stage4Select.isSelected = true
            binding.stage5Select.isSelected = false
            binding.stage6Select.isSelected = false
            binding.stage2Layout.visibility = View.GONE
            setStage3Visible(false)
            stageType = 4
            dispatchStageResult()
        }
        binding.stage5Select.setOnClickListener {
            binding.stage2Select.isSelected = false
            binding.stage3Select.isSelected = false
            binding.stage4Select.isSelected = false
            binding.stage5Select.isSelected = true
            binding.stage6Select.isSelected = false
            binding.stage2Layout.visibility = View.GONE
            setStage3Visible(false)
            stageType = 5
            dispatchStageResult()
        }
        binding.stage6Select.setOnClickListener {
            binding.stage2Select.isSelected = false
            binding.stage3Select.isSelected = false
            binding.stage4Select.isSelected = false
            binding.stage5Select.isSelected = false
            binding.stage6Select.isSelected = true
            binding.stage2Layout.visibility = View.GONE
            setStage3Visible(false)
            stageType = 6
            dispatchStageResult()
        }
    }

    fun setupBabyList() {
        binding.run {
            addBaby.background = CommonDrawable.CommonDrawableBuilder().apply {
                borderColors(intArrayOf(ContextCompat.getColor(context, R.color.CB_4)))
                cornerRadius(resources.getDimensionPixelOffset(R.dimen.radius_41))
            }.build()
            adapter = FlowAdapter.Builder.with().apply {
                add(EditBabyHolder::class.java)
            }.build()
            // Inside binding.run this babyList is the RecyclerView from the binding, not the
            // babyList property of this class.
            babyList.layoutManager = object : LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {}
            babyList.adapter = adapter
            addBaby.setOnClickListener {// 下一个宝宝
                var lastBabyComplete = true
                // The size counts every adapter item. Once it reaches GuideHelper.getMaxBaby() a
                // toast is shown and nothing is added.
                if ((adapter?.items?.size ?: 0) >= GuideHelper.getMaxBaby()) {
                    ToastUtils.show(resources.getString(R.string.check_baby_count))
                    return@setOnClickListener
                }
                // 以列表中最后一个宝宝的信息是否完整为准
                adapter?.items?.forEach {
                    if (it is Baby) {
                        lastBabyComplete = it.birth != 0L && it.gender != 0
                    }
                }
                if (lastBabyComplete) {
                    val newDataList = mutableListOf<Baby>()
                    newDataList.add(Baby(0L, null, 0))
                    // Appends one blank Baby(0, null, 0). babyList skips it, and checkBabyList
                    // accepts it until it is half filled.
                    adapter?.appendItems(newDataList)
                    adapter?.notifyDataSetChanged()
                } else {
                    ToastUtils.show(resources.getString(R.string.check_baby_info))
                }
            }
            // The guard keeps a second setupBabyList call from stacking another decoration and
            // doubling the spacing.
            if (babyList.itemDecorationCount == 0) {
                babyList.addItemDecoration(TopSpacingDecoration())
            }
        }
    }

    /**
     * Adds 20dp above every row except adapter position 0; a view with no adapter position (-1)
     * also gets the space. The dp value is converted with the system display metrics rather than
     * this view's resources.
     */
    class TopSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val position = parent.getChildAdapterPosition(view)
            if (position != 0) {
                outRect.top = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    20f,
                    Resources.getSystem().displayMetrics
                ).toInt()
            }
        }
    }

    /**
     * The content view is inflated without a parent, which the lint suppression covers.
     */
    @SuppressLint("InflateParams")
    fun openGenderSheet() {
        val contentView =
            LayoutInflater.from(context).inflate(R.layout.view_sheet_baby_gender, null, false)
        val dialog = BaseDialogHost.create(context, contentView)
        contentView.findViewById<View>(R.id.boy).setOnClickListener {
            // Picking boy or girl stores 1 or 2 and reports through refreshGenderText. Cancel
            // closes the sheet without changing gender.
            gender = 1
            refreshGenderText()
            dialog.dismiss()
        }
        contentView.findViewById<View>(R.id.girl).setOnClickListener {
            gender = 2
            refreshGenderText()
            dialog.dismiss()
        }
        contentView.findViewById<View>(R.id.cancel).setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * 根据多胎模式切换第三阶段布局
     */
    fun updateStage3Layout() {
        if (multiBabyMode) { // 多生宝宝
            binding.stage3Layout.visibility = View.GONE
            binding.stage3LayoutMany.visibility = View.VISIBLE
        } else {
            binding.stage3Layout.visibility = View.VISIBLE
            binding.stage3LayoutMany.visibility = View.GONE
        }
    }

    /**
     * Values other than 1 and 2, such as the initial -1, get the fallback label and keep the
     * previous icon, because only the 1 and 2 branches set an image.
     */
    private fun refreshGenderText() {
        binding.childGender.text = when (gender) {
            1 -> {
                binding.genderIcon.setImageResource(R.drawable.ic_gender_boy)
                "团仔"
            }
            2 -> {
                binding.genderIcon.setImageResource(R.drawable.ic_gender_girl)
                "团妞"
            }
            else -> {
                "其它"
            }
        }
        binding.childGender.setTextColor(ContextCompat.getColor(context, R.color.CT_2))
        // gender reaches dataCallback only while stage 2 or 3 is selected; other stages report -1.
        dispatchStageResult()
    }

}
