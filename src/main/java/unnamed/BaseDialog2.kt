package unnamed

import android.content.Context
import androidx.appcompat.app.AppCompatDialog

/**
 * Base of the app's plain (non-sheet) dialogs, such as LoadingDialog2.
 */
open class BaseDialog2(context: Context) : AppCompatDialog(context)
