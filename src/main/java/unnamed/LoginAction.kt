package unnamed

import android.app.Activity
import android.content.Intent
import android.util.SparseArray
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * What a screen started for a result gave back; error is set when the screen could not be started.
 */
class ActionResult(val resultCode: Int, val data: Intent?, val error: Throwable? = null)

/** The result handed to onOk; the same as ActionResult. */
typealias LoginResult = ActionResult

/**
 * Starts intent for a result from activity (login, profile, verify and other screens) and calls
 * onOk when the screen returns RESULT_OK; any other outcome goes to the callback given to launch.
 */
class LoginAction(
    private val activity: FragmentActivity,
    private val intent: Intent,
    private val onOk: (LoginResult) -> Unit
) {

    fun launch(onError: (ActionResult) -> Unit) {
        try {
            val manager = activity.supportFragmentManager
            var fragment = manager.findFragmentByTag(TAG) as? ResultFragment
            if (fragment == null) {
                fragment = ResultFragment()
                manager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss()
            }
            fragment.start(intent) { result ->
                if (result.resultCode == Activity.RESULT_OK) onOk(result) else onError(result)
            }
        } catch (e: Throwable) {
            onError(ActionResult(Activity.RESULT_CANCELED, null, e))
        }
    }

    /**
     * Headless fragment that receives onActivityResult for the activity it is added to.
     */
    class ResultFragment : Fragment() {
        private val callbacks = SparseArray<(ActionResult) -> Unit>()
        private var nextCode = 0

        fun start(intent: Intent, callback: (ActionResult) -> Unit) {
            // Fragment request codes must fit in the lower 16 bits.
            nextCode = (nextCode + 1) and 0xffff
            callbacks.put(nextCode, callback)
            @Suppress("DEPRECATION")
            startActivityForResult(intent, nextCode)
        }

        @Deprecated("Deprecated in Java")
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            @Suppress("DEPRECATION")
            super.onActivityResult(requestCode, resultCode, data)
            val callback = callbacks.get(requestCode) ?: return
            callbacks.remove(requestCode)
            callback(ActionResult(resultCode, data))
        }
    }

    companion object {
        private const val TAG = "unnamed.LoginAction"
    }
}
