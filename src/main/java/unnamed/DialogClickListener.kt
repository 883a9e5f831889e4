package unnamed

import android.content.DialogInterface

/**
 * Button callbacks of the app's dialogs; each receives the dialog it came from. A listener
 * overrides only the buttons it cares about.
 */
interface DialogClickListener {
    fun onPositiveClick(dialog: DialogInterface) {}

    fun onNegativeClick(dialog: DialogInterface) {}

    fun onCancel(dialog: DialogInterface) {}
}
