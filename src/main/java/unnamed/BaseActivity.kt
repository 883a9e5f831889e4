package unnamed

/**
 * A screen that tells its listeners when it comes to and leaves the foreground.
 */
open class BaseActivity : BaseMamaActivity() {

    interface ForegroundListener {
        fun onForegroundChanged(visible: Boolean)
    }

    private val foregroundListeners = ArrayList<ForegroundListener>()
    fun addForegroundListener(listener: ForegroundListener) {
        if (!foregroundListeners.contains(listener)) foregroundListeners.add(listener)
    }

    fun removeForegroundListener(listener: ForegroundListener) {
        foregroundListeners.remove(listener)
    }

    override fun onStart() {
        super.onStart()
        foregroundListeners.toList().forEach { it.onForegroundChanged(true) }
    }

    override fun onStop() {
        foregroundListeners.toList().forEach { it.onForegroundChanged(false) }
        super.onStop()
    }
}
