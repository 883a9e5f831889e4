package unnamed

/**
 * A screen that tells when it comes to and leaves the foreground: its listeners hear each change,
 * and its expose helper is enabled while it is resumed, so that the exposure of what it shows is
 * counted only then.
 */
open class BaseActivity : BaseMamaActivity() {

    interface ForegroundListener {
        fun onForegroundChanged(visible: Boolean)
    }

    private val foregroundListeners = ArrayList<ForegroundListener>()
    private val exposeHelper = ObservableState()

    fun getExposeHelper(): ObservableState = exposeHelper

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

    override fun onResume() {
        super.onResume()
        exposeHelper.enable()
    }

    override fun onPause() {
        exposeHelper.disable()
        super.onPause()
    }

    override fun onStop() {
        foregroundListeners.toList().forEach { it.onForegroundChanged(false) }
        super.onStop()
    }
}
