/*
 * Shows a gender-verification dialog that cannot be dismissed by tapping outside and, on
 * confirmation, asks for the camera permission before running the caller's callback.
 * GenderDialogListener reports the yes or no choice through ReportTracker. Dismissal and the
 * callback both wait for PermissionCallback.onGranted. The negative button dismisses the dialog
 * without reporting, and a cancel dismisses it silently.
 */
package unnamed

import android.app.Activity
import android.content.DialogInterface

class GenderVerifyHelper {
    private class GenderDialogListener(
        private val activity: Activity,
        private val callback: () -> Unit
    ) : DialogClickListener {
        /**
         * The dialog keeps showing while the permission request is pending; the order
         * dismiss-then-callback runs only after the grant.
         */
        override fun onPositiveClick(dialog: DialogInterface) {
            ReportTracker.reportFaceVerifyAlert("alert", "yes")
            PermissionHelper.request(activity, object : PermissionCallback {
                override fun onGranted() {
                    dialog.dismiss()
                    callback()
                }
            }, android.Manifest.permission.CAMERA)
        }

        override fun onNegativeClick(dialog: DialogInterface) {
            ReportTracker.reportFaceVerifyAlert("alert", "no")
            dialog.dismiss()
        }

        override fun onCancel(dialog: DialogInterface) {
            dialog.dismiss()
        }
    }

    companion object {

        fun showGenderDialog(activity: Activity, callback: () -> Unit) {
            GenderAlertDialog(activity).also {
                it.setCancelable(false)
                // 不允许点击外部取消
                it.setDialogContent(
                    "花园只允许女生使用哦~完成性别鉴定，一起守护只属于咱们女生的家",
                    "算了算了",
                    "开始鉴定",
                    GenderDialogListener(activity, callback),
                    "叮咚，请先完成性别鉴定"
                )
            }.show()
        }

    }
}
