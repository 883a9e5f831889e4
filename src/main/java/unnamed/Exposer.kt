package unnamed

import android.view.View
import android.view.ViewTreeObserver
import com.dorririo.matuan.ui.post.expose.AdapterLifeHolder
import com.dorririo.matuan.ui.post.expose.PostLifeHolder

/**
 * The exposure reporter of a post or review (its callers also name it ExposureTracker and
 * ExposeReporter). Once bound to an item view it reports onFill at once, onRender when the view is
 * first drawn (span from binding to that draw), and onExpose with each visible span when the view
 * hides. The view counts as visible while it is attached and shown and the host's lifecycle is
 * resumed and its ObservableState, if any, enabled (PostLifeHolder decides this). Without a
 * lifeHolder there is no host state to follow, so only fill and render are reported.
 */
class Exposer(private val callback: Callback) : PostLifeHolder.VisibilityListener {

    interface Callback {
        fun onExpose(start: Long, end: Long, obj: Any?)
        fun onRender(start: Long, end: Long, obj: Any?)
        fun onFill(obj: Any?)
    }

    private var from: Any? = null
    private var view: View? = null
    private var lifeHolder: AdapterLifeHolder? = null
    private var visibility: PostLifeHolder? = null
    private var drawListener: ViewTreeObserver.OnPreDrawListener? = null
    // Start of the current visible span; -1 while hidden.
    private var exposeStart = -1L

    /**
     * A previous binding is ended first, so its open span is reported with its own from.
     */
    fun bindExposure(view: View, lifeHolder: AdapterLifeHolder?, from: Any?) {
        endExposure()
        this.view = view
        this.from = from
        callback.onFill(from)
        val bindTime = System.currentTimeMillis()
        val listener = object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                view.viewTreeObserver.removeOnPreDrawListener(this)
                drawListener = null
                callback.onRender(bindTime, System.currentTimeMillis(), from)
                return true
            }
        }
        drawListener = listener
        view.viewTreeObserver.addOnPreDrawListener(listener)
        if (lifeHolder != null) {
            this.lifeHolder = lifeHolder
            visibility = PostLifeHolder(this).also { it.bind(view, lifeHolder, from) }
        }
    }

    /**
     * Reports the span in progress, if any, and stops following the view.
     */
    fun endExposure() {
        drawListener?.let { view?.viewTreeObserver?.removeOnPreDrawListener(it) }
        drawListener = null
        visibility?.let {
            it.unbind()
            lifeHolder?.unregisterListener(it)
        }
        visibility = null
        lifeHolder = null
        view = null
        from = null
    }

    override fun onVisibilityChanged(visible: Boolean) {
        val now = System.currentTimeMillis()
        if (visible && view?.isShown == true) {
            if (exposeStart == -1L) exposeStart = now
        } else if (exposeStart != -1L) {
            callback.onExpose(exposeStart, now, from)
            exposeStart = -1L
        }
    }
}
