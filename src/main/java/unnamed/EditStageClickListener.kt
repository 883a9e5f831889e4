/*
 * Click handler that opens the stage's gender sheet on any click, ignoring the clicked view.
 */
package unnamed

import android.view.View

import com.dorririo.matuan.ui.member.edit.EditStageFrameLayout

class EditStageClickListener(val stage: EditStageFrameLayout) : View.OnClickListener {
    override fun onClick(v: View?) {
        stage.openGenderSheet()
    }

}
