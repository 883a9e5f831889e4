/*
 * Base activity that handles back presses, page-source tracking, swipe-back and share callbacks
 * for its subclasses. A back press is dropped while the installed interceptor reports
 * interception. The edge swipe also calls onBackPressed, so it obeys the same interceptor.
 * Observers are held weakly and can be told when the interceptor changes. onCreate resolves the
 * page source from intent extras through the shared PageSourceCache and stores it keyed by this
 * activity; onDestroy removes that entry and releases the swipe helper. The visibility tracker is
 * enabled in onResume and disabled in onPause.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.AttributeSet
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleObserver
import cn.melbezo.frodo.social.SocialPlatform
import cn.melbezo.frodo.social.sdk.SocialException
import com.dorririo.matuan.analytic.PageSourceBean
import com.gyf.immersionbar.ImmersionBar
import java.lang.ref.WeakReference

open class BaseMamaActivity : AppCompatActivity(), PageSourceProvider {

    /**
     * Created on the first add; weak references keep the list from holding observers alive, and
     * cleared entries are pruned by removeBackPressObserver.
     */
    private var backPressObservers:ArrayList<WeakReference<BackPressObserver>> ?= null
    val shareFailureListener:ShareCallback = ShareFailureListener()
    open var backPressInterceptor: BackPressInterceptor? = null
        set(value) {
            field = value
        }
    /**
     * Enabled in onResume and disabled in onPause, so it reflects whether the activity is in the
     * foreground.
     */
    val visibilityTracker = ObservableState()

    /**
     * A null observer is ignored, and the same observer added twice gets two entries.
     */
    fun addBackPressObserver(observer: BackPressObserver?) {
        observer?.let {
            if (backPressObservers == null){
                backPressObservers = arrayListOf()
            }
            Logger.d("addBackPressObserver","add${it}")
            backPressObservers?.add(WeakReference(it))
        }
    }

    fun addLifecycleObserver(observer: LifecycleObserver) {
        lifecycle.addObserver(observer)
    }

    /**
     * Scans the whole list and removes every entry that matches by identity or whose referent was
     * collected, so duplicates all go. This does nothing if no observer was ever added, and
     * exceptions are swallowed.
     */
    fun removeBackPressObserver(observer: BackPressObserver) {
        try {
            var iterator: MutableIterator<WeakReference<BackPressObserver>>? = backPressObservers?.iterator()
            while (iterator?.hasNext() == true){
                val next = iterator.next().get()
                if (observer === next || next == null){
                    iterator.remove()
                    Logger.d("addBackPressObserver","remove${next}")
                }
            }
        } catch (e: Exception){
        }
    }

    fun removeLifecycleObserver(observer: LifecycleObserver) {
        lifecycle.removeObserver(observer)
    }

    /**
     * Returns false when no interceptor is installed, so back presses proceed normally.
     */
    open fun isBackPressIntercepted(): Boolean {
        return backPressInterceptor?.isIntercepted() ?: false
    }

    /**
     * Observers are notified only when isNotify is true. They receive true when the interceptor
     * was cleared to null and false when one was set.
     */
    open fun setOnBackPressIntercept(intercept: BackPressInterceptor?,isNotify: Boolean = false) {
        backPressInterceptor = intercept
        if (!isNotify){
            return
        }
        try {
            backPressObservers?.forEach {
                it.get()?.onInterceptChanged(intercept == null)
            }
        } catch (e: Exception){
        }
    }

    private var pageSource: PageSourceBean? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        // This must come before super.onCreate because a LayoutInflater accepts a factory only
        // once. Views are still created through the AppCompat delegate.
        layoutInflater.factory2 = object : android.view.LayoutInflater.Factory2 {
            override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? =
                onCreateView(null, name, context, attrs)

            override fun onCreateView(parent: View?, name: String, context: Context, attrs: AttributeSet): View? {
                return delegate.createView(
                    parent,
                    name,
                    context,
                    attrs
                )
            }
        }
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate, so getPageSource computes and memoizes the value here and the
        // cache gets the resolved bean.
        PageSourceCache.instance.put(this, getPageSource())
        if (!isSwipeBackDisabled()){
            setupSwipeBack()
        }
    }

    open fun isSwipeBackDisabled(): Boolean {
        return false
    }

    /**
     * Does nothing when the helper returns null. A left-edge swipe goes through onBackPressed, so
     * interception applies to swipes too.
     */
    fun setupSwipeBack(){
        val swipeBackHelper = SwipeBackHelper.get(this)
        if (swipeBackHelper != null) {
            swipeBackHelper!!.setDirection(SwipeBackHelper.EDGE_LEFT)
            swipeBackHelper!!.setDrawer(SwipeBackDrawer(this))
            swipeBackHelper!!.setSwipeListener(object : SwipeListener {
                override fun onSwipe(direction: Int) {
                    onBackPressed()
                }
            })
        }
    }

    open fun initImmersionBar() {
        val statusBar = ImmersionBar.with(this)
        statusBar.statusBarDarkFont(true)
        statusBar.init()
    }

    /**
     * Computed once per instance, in this order. A cached bean found under "page_according_source"
     * is copied and used as is. Otherwise, a cached bean under "page_source" supplies the from
     * page and page info. Otherwise, a non-empty "page_source_type" sets the from value.
     */
    override fun getPageSource(): PageSourceBean {
        val SOURCE = "page_source"
        if (pageSource == null) {
            // On this first call pageSource is still null, so the base getPageName gives "other"
            // unless a subclass overrides it.
            pageSource = PageSourceBean(getPageName())
            intent ?: return pageSource!!

            try {

                val stringExtra = intent.getStringExtra("page_according_source");
                val bean : PageSourceBean? = PageSourceCache.instance.get(stringExtra)
                if (bean != null) {
                    pageSource = PageSourceBean(bean);
                    return pageSource!!
                }
            } catch (e : Exception) {
                // A failed first lookup is only logged, and resolution falls through to the
                // "page_source" lookup.
                Log.d("BaseMamaActivity","!getIntent().getExtras().get(PageSourceCache.PAGE_ACCORDING_SOURCE) instanceof String");
            }

            val stringExtra = intent.getStringExtra(SOURCE);
            val bean : PageSourceBean? = PageSourceCache.instance.get(stringExtra)
            if (bean != null) {
                pageSource?.setFrom("${bean.page}")
                pageSource?.putFromInfo(bean.pageInfo)
            } else {
                val pageSourceType = intent.getStringExtra("page_source_type")
                if (pageSourceType != null && pageSourceType.isNotEmpty()){
                    pageSource?.setFrom(pageSourceType)
                }
            }
        }
        return pageSource!!
    }

    /**
     * Returns "other" until the page source has been resolved.
     */
    override fun getPageName(): String {
        return pageSource?.let { "${it.page}" } ?: "other"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Share results are forwarded after the normal handling; any throwable is logged so a
        // share error does not crash the activity.
        try {
            ShareManager.onActivityResult(requestCode, resultCode, data)
        } catch (t: Throwable) {
            XlogHelper.logError("BaseActivity", t)
            t.printStackTrace()
        }
    }

    override fun onBackPressed() {
        if (isBackPressIntercepted()){
            return
        }
        // A root activity sends its task to the background rather than finishing, so the task
        // stays alive.
        if (isTaskRoot) {
            moveTaskToBack(true)
        } else {
            super.onBackPressed()
        }
    }
    @SuppressLint("ObsoleteSdkInt")
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // For reorder-to-front intents on a non-root activity, the whole task is also moved to the
        // front; failures are only logged.
        if ((intent.flags and Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) > 0) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !isTaskRoot) {
                    val manager =
                        applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
                    if (manager != null) {
                        manager.moveTaskToFront(taskId, ActivityManager.MOVE_TASK_NO_USER_ACTION)
                    }
                }
            } catch (t: Throwable) {
                XlogHelper.logError("BaseActivity", t)
            }

        }
        // Runs for every new intent, whatever its flags, so share replies reach the failure
        // listener.
        ShareManager.handleIntent(intent, shareFailureListener)
    }

    override fun onDestroy() {
        // Undoes the cache entry added in onCreate and releases the swipe helper before the
        // activity is torn down.
        PageSourceCache.instance.remove(this)
        SwipeBackHelper.release(this)
        super.onDestroy()
    }


    interface BackPressInterceptor{
        fun isIntercepted(): Boolean
    }

    interface BackPressObserver{
        fun onInterceptChanged(intercepted: Boolean)
    }

    override fun onPause() {
        super.onPause()
        visibilityTracker.disable()
    }

    override fun onResume() {
        super.onResume()
        visibilityTracker.enable()
    }

    /**
     * Logs the platform and error at debug level, then shows a fixed toast message.
     */
    class ShareFailureListener:ShareCallback{
        override fun onShareFailure(type: SocialPlatform, error: SocialException) {
            XlogHelper.logDebug(
                "SocialApi",
                "platform_type:$type  err_msg:$error"
            )
            ToastUtils.show("分享失败")
        }
    }
}
