/*
 * Shows a confirmation dialog built from a view's context, with resend and cancel buttons. Both
 * listeners dismiss the dialog, and only the resend listener runs the caller's callback first.
 */
package unnamed

import android.content.Context
import android.view.View

import com.dorririo.matuan.R

class ResendConfirmDialog(context: Context) : BaseDialogHost(context) {

    companion object {
        /**
         * Returns the dialog after show() has already been called on it.
         */
        fun showResendDialog(v: View, reSend: () -> Unit): BaseDialog {
            val context = v.context
            val dialog = BaseDialog(context)
            // Inflated with a null parent, so the root layout params from the XML are not applied;
            // setContentView attaches the view below.
            val inflate =
                dialog.layoutInflater.inflate(R.layout.dialog_message_resend, null)

            inflate.findViewById<View>(R.id.resend)
                .setOnClickListener(ResendClickListener(reSend, dialog))
            inflate.findViewById<View>(R.id.cancel)
                .setOnClickListener(CancelClickListener(dialog))
            dialog.setContentView(inflate)
            dialog.show()
            return dialog
        }

        private class ResendClickListener(
            private val reSend: () -> Unit,
            private val dialog: BaseDialog
        ) : View.OnClickListener {
            override fun onClick(v: View?) {
                // The callback runs before dismiss, so if it throws, the dialog stays open.
                reSend.invoke()
                dialog.dismiss()
            }

        }

        private class CancelClickListener(private val dialog: BaseDialog) : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
            }

        }

    }
}
