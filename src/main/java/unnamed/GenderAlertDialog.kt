package unnamed

import android.content.Context

/**
 * The confirm dialog that asks for the gender (face) check, with a title over its message.
 */
class GenderAlertDialog(context: Context) : ConfirmDialog(context) {

    fun setDialogContent(
        content: CharSequence,
        negativeText: CharSequence,
        positiveText: CharSequence,
        listener: DialogClickListener?,
        title: CharSequence
    ) {
        setTitle(title)
        setButtons(content, negativeText, positiveText, listener)
    }
}
