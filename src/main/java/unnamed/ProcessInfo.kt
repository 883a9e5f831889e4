package unnamed

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process

object ProcessInfo {

	/**
	 * The name of the process this code runs in; the package name when it cannot be read.
	 */
	@JvmStatic
	fun getProcessName(context: Context): String {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			return Application.getProcessName()
		}
		val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
		return manager?.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName
			?: context.packageName
	}
}
