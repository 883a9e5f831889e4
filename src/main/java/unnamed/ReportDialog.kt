/*
 * The companion show function builds the dialog, inflates its layout, wires six option views and a
 * cancel view, then shows the dialog and returns it. Each option passes one fixed reason code to
 * reportAction and then dismisses the dialog.
 */
package unnamed

import android.content.Context
import android.view.View

import com.dorririo.matuan.R

class ReportDialog(context: Context) : BaseDialogHost(context) {
    companion object {
        /**
         * The callback runs before dismiss, so it executes while the dialog is still on screen.
         */
        fun show(v: View, reportAction: (String) -> Unit): ReportDialog {
            val dialog = ReportDialog(v.context)
            val view = dialog.layoutInflater.inflate(R.layout.dialog_member_report, null)
            // The codes do not always match the view ids: vulgar sends "SEX" and defiance sends
            // "ATTACK".
            view.findViewById<View>(R.id.male).setOnClickListener {
                reportAction.invoke("MALE")
                dialog.dismiss()
            }

            view.findViewById<View>(R.id.ad).setOnClickListener {
                reportAction.invoke("AD")
                dialog.dismiss()
            }

            view.findViewById<View>(R.id.vulgar).setOnClickListener {
                reportAction.invoke("SEX")
                dialog.dismiss()
            }

            view.findViewById<View>(R.id.defiance).setOnClickListener {
                reportAction.invoke("ATTACK")
                dialog.dismiss()
            }

            view.findViewById<View>(R.id.other).setOnClickListener {
                reportAction.invoke("OTHER")
                dialog.dismiss()
            }

            view.findViewById<View>(R.id.law).setOnClickListener {
                reportAction.invoke("LAW")
                dialog.dismiss()
            }

            // Cancel only dismisses the dialog and never calls reportAction.
            view.findViewById<View>(R.id.cancel).setOnClickListener {
                dialog.dismiss()
            }
            // The content is set before show so the dialog appears with the wired layout.
            dialog.setContentView(view)
            dialog.show()
            return dialog
        }
    }
}
