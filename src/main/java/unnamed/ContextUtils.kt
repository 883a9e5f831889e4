package unnamed

import android.content.Context
import com.gyf.immersionbar.ImmersionBar

object ContextUtils {

	/**
	 * The status bar's height in pixels; 0 without a context.
	 */
	fun getStatusBarHeight(context: Context?): Int {
		return if (context == null) 0 else ImmersionBar.getStatusBarHeight(context)
	}
}
