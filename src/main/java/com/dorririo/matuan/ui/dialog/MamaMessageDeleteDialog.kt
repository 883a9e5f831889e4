/*
 * Shows a cancelable confirmation dialog for a message deletion and sends each of its three
 * outcomes to a callback the caller supplies. The listener dismisses the dialog before it runs the
 * positive or negative callback. A cancel only runs cancelCall, which does nothing by default.
 */
package com.dorririo.matuan.ui.dialog

import android.content.Context
import android.content.DialogInterface
import com.dorririo.matuan.R
import unnamed.ConfirmDialog
import unnamed.DialogClickListener

object MamaMessageDeleteDialog {
    fun showDeleteDialog(context: Context, negativeCall: () -> Unit, positiveCall: () -> Unit, cancelCall: () -> Unit = {}) {
        val confirmDialog = ConfirmDialog(context)
        confirmDialog.setCancelable(true)
        val dialogMessage = context.getString(R.string.message_interact_confirm)
        // The middle label is a literal string, while the message and the delete label come from
        // resources.
        confirmDialog.setButtons(dialogMessage, "取消", context.getString(R.string.message_interact_confirm_delete), ButtonListener(negativeCall, positiveCall, cancelCall))
        confirmDialog.show()
    }

    private class ButtonListener(
        private val negativeCall: () -> Unit,
        private val positiveCall: () -> Unit,
        private val cancelCall: () -> Unit,
    ): DialogClickListener {
        override fun onPositiveClick(dialogInterface: DialogInterface) {
            dialogInterface.dismiss()
            this.positiveCall.invoke()
        }

        override fun onNegativeClick(dialogInterface: DialogInterface) {
            dialogInterface.dismiss()
            this.negativeCall.invoke()
        }

        /**
         * Unlike the two click handlers, this one does not call dismiss before it invokes the
         * callback.
         */
        override fun onCancel(dialogInterface: DialogInterface) {
            this.cancelCall.invoke()
        }
    }
}
