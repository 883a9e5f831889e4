/*
 * Shows an empty layout and, once attached, can take the user through sign-in and then profile
 * registration before reporting completion through enterListener. Progress is saved as an integer
 * under "key_enter_step": 0 when the flow starts, 1 after sign-in and 2 once the member is
 * registered. enterStep is read once when the instance is created and is never updated afterwards,
 * so checkLoginAndEnter branches on that first value while it writes newer values to preferences.
 * Login and profile screens are opened through ActivityLauncher, and its callback lambdas move the
 * step forward and call onComplete.
 */
package com.dorririo.matuan.ui.widget.framelayout

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dorririo.matuan.Mama
import com.dorririo.matuan.R
import com.dorririo.matuan.ui.auth.LoginActivity
import com.dorririo.matuan.ui.auth.ProfileActivityNew
import com.dorririo.matuan.ui.auth.api.AuthManager
import com.dorririo.matuan.ui.member.edit.EditCollectionFragment

import unnamed.LoginAction as ActivityLauncher
import unnamed.AnalyticsWrapper
import unnamed.AppPreferences
import unnamed.BaseFragment
import androidx.fragment.app.FragmentActivity

class EnterEmptyFragment : BaseFragment() {

    /**
     * Defaults to -1 when nothing has been stored. With that value onAttach skips the flow, so it
     * then starts only if checkLoginAndEnter is called elsewhere.
     */
    var enterStep = AppPreferences.preferences.getInt("key_enter_step", -1)
    /**
     * Every completion path calls onComplete through a safe call, so without a listener the steps
     * are still saved but nobody is notified.
     */
    var enterListener: EditCollectionFragment.Callback? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Any stored step of 0 or more resumes the flow on attach. For example, a stored 1 with a
        // signed-in user goes straight to the registration check.
        if (enterStep >= 0) {
            checkLoginAndEnter(context)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_empty, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    // Leads the user through login and profile completion, saving progress under "key_enter_step"
    fun checkLoginAndEnter(context: Context) {
        // A step of -1 or 0 restarts from the beginning: it records 0 first, then checks sign-in.
        if (enterStep <= 0) {
            AppPreferences.preferences.edit().putInt("key_enter_step", 0).apply()
            try {
                // When the user is already signed in, step 1 is written at once, and the
                // registration check below matches the one run after login.
                if (AuthManager.isLoggedIn()) {
                    AppPreferences.preferences.edit().putInt("key_enter_step", 1).apply()
                    try {
                        val profile = AppPreferences.member
                        // Only isreg equal to 1 counts as registered; a null member or any other
                        // value opens ProfileActivityNew instead.
                        if (profile?.isreg == 1) {
                            AppPreferences.preferences.edit().putInt("key_enter_step", 2).apply()
                            enterListener?.onComplete()
                        } else {
                            val activity = Mama.getActivityFromContext(context)
                            // If the found activity is not a FragmentActivity, nothing is launched and
                            // onComplete is never called.
                            if (activity is FragmentActivity) {
                                // The third argument is the callback that records step 2 and
                                // notifies the listener; the block given to launch is empty.
                                ActivityLauncher(activity, Intent(context, ProfileActivityNew::class.java) , {
                                    AppPreferences.preferences.edit().putInt("key_enter_step", 2).apply()
                                    enterListener?.onComplete()
                                }).launch { }
                            }
                        }
                    } catch (t: Throwable) {
                        // Failures in the registration check are printed and reported under
                        // "tryActionWithProfileNew". The saved step stays as it was last written.
                        t.printStackTrace()
                        AnalyticsWrapper.logException("tryActionWithProfileNew", t)
                    }
                } else {
                    val activity = Mama.getActivityFromContext(context)
                    if (activity is FragmentActivity) {
                        // The "from" extra marks this login as the first-entry flow. Its callback
                        // records step 1 and then repeats the registration check with a fresh
                        // activity lookup.
                        ActivityLauncher(activity, Intent(context, LoginActivity::class.java).putExtra("from", "key_login_enter_first") , {
                            AppPreferences.preferences.edit().putInt("key_enter_step", 1).apply()
                            try {
                                val profile = AppPreferences.member
                                if (profile?.isreg == 1) {
                                    AppPreferences.preferences.edit().putInt("key_enter_step", 2).apply()
                                    enterListener?.onComplete()
                                } else {
                                    val activity = Mama.getActivityFromContext(context)
                                    if (activity is FragmentActivity) {
                                        ActivityLauncher(activity, Intent(context, ProfileActivityNew::class.java), {
                                            AppPreferences.preferences.edit().putInt("key_enter_step", 2).apply()
                                            enterListener?.onComplete()
                                        }).launch { }
                                    }
                                }
                            } catch (t: Throwable) {
                                t.printStackTrace()
                                AnalyticsWrapper.logException("tryActionWithProfileNew", t)
                            }
                        }).launch { }
                    }
                }
            } catch (t: Throwable) {
                // Errors that reach this outer catch, such as from isLoggedIn, are reported under
                // "tryActionWithLogin" after step 0 has already been saved.
                t.printStackTrace()
                AnalyticsWrapper.logException("tryActionWithLogin", t)
            }
        } else if (enterStep > 0&& AuthManager.isLoggedIn()) {
            try {
                val profile = AppPreferences.member
                if (profile?.isreg == 1) {
                    AppPreferences.preferences.edit().putInt("key_enter_step", 2).apply()
                    enterListener?.onComplete()
                } else {
                    val activity = Mama.getActivityFromContext(context)
                    if (activity is FragmentActivity) {
                        ActivityLauncher(activity, Intent(context, ProfileActivityNew::class.java), {
                            AppPreferences.preferences.edit().putInt("key_enter_step", 2).apply()
                            enterListener?.onComplete()
                        }).launch { }
                    }
                }
            } catch (t: Throwable) {
                t.printStackTrace()
                AnalyticsWrapper.logException("tryActionWithProfileNew", t)
            }
        } else {
            // Reached when the stored step is positive but the user is signed out. For example, a
            // stored 2 after sign-out calls onComplete without opening login.
            enterListener?.onComplete()
        }
    }
}
