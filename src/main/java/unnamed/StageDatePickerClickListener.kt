/*
 * On click, opens a date picker limited to the last AppConfig.pregnancyDays() days up to now. It
 * then turns the picked date into a stage time by adding that many days forward again.
 */
package unnamed

import android.view.View

import com.dorririo.matuan.R
import com.dorririo.matuan.ui.member.edit.EditStageFrameLayout

import org.threeten.bp.LocalDateTime

class StageDatePickerClickListener(private val stageFrame: EditStageFrameLayout) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        // Both bounds are derived from this single reading of now, taken at click time.
        val nowTime = LocalDateTime.now()
        val stageLimit = DatePickerHelper.builder()
        stageLimit.setMinDate(nowTime.minusDays(AppConfig.pregnancyDays()))
        stageLimit.setMaxDate(nowTime)
        DatePickerHelper.show(
            v,
            stageFrame.context.getString(R.string.calculate_pregnancy_title),
            stageFrame.context.getString(R.string.calculate_pregnancy_subtitle),
            stageLimit,
            object : DatePickerHelper.OnDateSelectedListener {
                override fun onDateSelected(time: LocalDateTime) {
                    // With 280 days, for example, a date picked 100 days ago gives a time 180 days
                    // from now, so the result always falls between now and now plus the span.
                    stageFrame.setStage2Time(
                        time.plusDays(AppConfig.pregnancyDays())
                    )
                }

            })
    }

}
