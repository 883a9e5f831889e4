package unnamed

import android.content.Context
import androidx.appcompat.app.AlertDialog

/**
 * A message with a negative and a positive button. Either button closes the dialog after its
 * callback; cancelling (when cancelable) calls onCancel.
 */
open class ConfirmDialog(context: Context) : AlertDialog(context) {

    fun setButtons(
        message: CharSequence,
        negativeText: CharSequence,
        positiveText: CharSequence,
        listener: DialogClickListener?
    ) {
        setMessage(message)
        setButton(BUTTON_NEGATIVE, negativeText) { dialog, _ -> listener?.onNegativeClick(dialog) }
        setButton(BUTTON_POSITIVE, positiveText) { dialog, _ -> listener?.onPositiveClick(dialog) }
        setOnCancelListener { listener?.onCancel(it) }
    }
}
