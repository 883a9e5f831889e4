/*
 * Runs network calls on the IO dispatcher and handles ClientErrorException in one place before
 * letting it propagate. apiCall reacts to certain error codes by clearing the session or starting
 * a screen. It posts any nonempty error message through ThreadUtils as an ErrorToastTask.
 * safeApiCall wraps apiCall and swallows whatever it throws.
 */
package com.dorririo.matuan.api.repository

import android.app.ContextProvider
import android.content.Intent
import android.os.Build
import com.solvevio.network.ClientErrorException
import com.dorririo.matuan.Mama
import com.dorririo.matuan.ui.auth.LoginActivity
import com.dorririo.matuan.ui.auth.ProfileActivityNew
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.AnalyticUtils
import unnamed.SessionManager
import unnamed.ThreadUtils

open class BaseRepository {

    suspend fun <T> apiCall(call: suspend () -> T): T {
        return withContext(Dispatchers.IO) {
            try {
                call()
            } catch (e: ClientErrorException) {
                e.printStackTrace()
                // 100: clear the session and open login; 101: open the profile screen
                when (e.errCode()) {
                    100 -> {
                        SessionManager.clear(SessionManager.current())
                        val context = ContextProvider.get()
                        val intent = Intent(context, LoginActivity::class.java)
                        intent.putExtra("source", "api")
                        AnalyticUtils.addPageSource(intent, null, "main")
                        // Starting an activity from a non-Activity context requires
                        // FLAG_ACTIVITY_NEW_TASK, so the flag is added only when no Activity is
                        // found behind the context.
                        if (Mama.getActivityFromContext(context) == null) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        // The startActivity overload that takes an options Bundle exists only from
                        // API 16.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, null)
                        } else {
                            context.startActivity(intent)
                        }
                    }
                    101 -> {
                        val context = ContextProvider.get()
                        val intent = Intent(context, ProfileActivityNew::class.java)
                        if (Mama.getActivityFromContext(context) == null) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, null)
                        } else {
                            context.startActivity(intent)
                        }
                    }
                }
                if (!e.errMessage().isNullOrEmpty()) {
                    ThreadUtils.post(ErrorToastTask(e))
                }
                // The exception is rethrown after these side effects, so the caller still sees the
                // failure.
                throw e
            }
        }
    }

    /**
     * Any Throwable is logged and dropped, not just ClientErrorException, and the call's result is
     * discarded, so callers always get Unit.
     */
    suspend fun <T> safeApiCall(call: suspend () -> T) {
        withContext(Dispatchers.IO) {
            try {
                apiCall(call)
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
    }
}
