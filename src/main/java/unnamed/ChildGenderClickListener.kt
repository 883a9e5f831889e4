package unnamed

import android.view.View
import com.dorririo.matuan.ui.member.edit.EditStageFrameLayout

/** The baby's gender row of the stage editor: opens the boy/girl sheet. */
class ChildGenderClickListener(private val stageFrame: EditStageFrameLayout) : View.OnClickListener {
    override fun onClick(v: View?) {
        stageFrame.openGenderSheet()
    }
}
