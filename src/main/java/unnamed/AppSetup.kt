package unnamed

import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import android.app.ActivityManager

/** Sets up the process state (AppState) when a startup step runs before the app's own startup. */
object AppSetup {
    fun init(context: Context) {
        val app = context.applicationContext as? Application ?: return
        AppState.init(app, isMainProcess(app))
    }

    private fun isMainProcess(app: Application): Boolean {
        val name = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Application.getProcessName()
        } else {
            val am = app.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            am?.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName
        }
        return name == null || name == app.packageName
    }
}
