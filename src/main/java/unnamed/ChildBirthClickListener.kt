package unnamed

import android.view.View
import com.dorririo.matuan.ui.member.edit.EditStageFrameLayout
import org.threeten.bp.LocalDateTime

/**
 * The due-date row of the stage editor (stage 2, pregnant): picks the due date itself, from today
 * up to a full pregnancy ahead.
 */
class ChildBirthClickListener(private val stageFrame: EditStageFrameLayout) : View.OnClickListener {
    override fun onClick(v: View?) {
        val nowTime = LocalDateTime.now()
        val limit = DatePickerHelper.builder()
            .setMinDate(nowTime)
            .setMaxDate(nowTime.plusDays(AppConfig.pregnancyDays()))
        DatePickerHelper.show(v, "选择预产期", "", limit, DatePickerHelper.OnDateSelectedListener { time ->
            stageFrame.setStage2Time(time)
        })
    }
}
