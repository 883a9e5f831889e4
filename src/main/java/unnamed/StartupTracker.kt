package unnamed

import android.os.SystemClock

/**
 * Logs how long after the start of App.initialize each of its steps begins.
 */
class StartupTracker private constructor() {

	private var start = SystemClock.elapsedRealtime()

	private fun mark(step: String) {
		Logger.d("Startup", "$step at ${SystemClock.elapsedRealtime() - start} ms")
	}

	fun onInitStart() {
		start = SystemClock.elapsedRealtime()
		mark("init")
	}

	fun beforeCrashInit() = mark("crash")

	fun beforeProcessInit() = mark("process")

	fun beforeNetworkInit() = mark("network")

	fun beforeVideoCacheInit() = mark("video cache")

	fun beforeLateInit() = mark("late")

	companion object {
		private val instance = StartupTracker()

		fun getInstance(): StartupTracker = instance
	}
}
