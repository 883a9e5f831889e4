package unnamed

import android.app.ContextProvider

class ProcessDelegate private constructor() {

	/**
	 * The app's main process is the one named after its package; push and daemon services run in others.
	 */
	fun isMainProcess(): Boolean {
		val context = ContextProvider.get()
		return ProcessInfo.getProcessName(context) == context.packageName
	}

	companion object {
		private val instance = ProcessDelegate()

		fun getInstance(): ProcessDelegate = instance
	}
}
