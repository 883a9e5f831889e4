package unnamed

import android.content.Context
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Bottom sheet that hosts a content view; callers inflate with its layoutInflater, set the
 * content and show it.
 */
open class BaseDialogHost(context: Context) : BottomSheetDialog(context) {

    companion object {
        /** A sheet holding contentView; the caller shows it. */
        fun create(context: Context, contentView: View): BaseDialogHost =
            BaseDialogHost(context).apply { setContentView(contentView) }
    }
}
