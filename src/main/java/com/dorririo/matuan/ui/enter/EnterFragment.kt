/*
 * Shows an empty entry page and, depending on the usage preference "__key_show_empty_page"
 * (default true), either starts the login flow as soon as the fragment attaches or waits for the
 * info layout's reselect callback. While the flag is true, the info layout is made visible, and
 * its reselect callback records a stat, clears the flag and then calls showLogin. showLogin may
 * run a verify step first, depending on remote config. login then either marks the member as done
 * or chains the name, avatar and stage steps before calling the listener.
 */
package com.dorririo.matuan.ui.enter

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.viewModels

import com.dorririo.matuan.Mama
import com.dorririo.matuan.MamaConfig
import com.dorririo.matuan.MamaSharedPreferences
import com.dorririo.matuan.R
import com.dorririo.matuan.tryActionWithLogin
import com.dorririo.matuan.tryActionWithSetAvatar
import com.dorririo.matuan.tryActionWithSetName
import com.dorririo.matuan.tryActionWithSetStage
import com.dorririo.matuan.tryActionWithVerify
import com.dorririo.matuan.ui.member.edit.EditCollectionFragment
import com.dorririo.matuan.ui.tabs.Tab
import com.dorririo.matuan.ui.tabs.model.MainActionViewModel
import com.dorririo.matuan.ui.widget.framelayout.MamaInfoFrameLayout

import unnamed.AccountHolder
import unnamed.BasePageFragment
import unnamed.Logger
import unnamed.TabListener

class EnterFragment: BasePageFragment() {
    private val viewModel: MainActionViewModel by viewModels()

    /**
     * This is only invoked if setListener was called before the flow finishes.
     */
    private var listener: EditCollectionFragment.OnFinishListener? = null

    fun setListener(listener: EditCollectionFragment.OnFinishListener) {
        this.listener = listener
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Once a reselect has cleared the flag, every later attach goes straight to showLogin
        // without waiting on the empty page.
        if (!Mama.getPreferences(MamaSharedPreferences.Usage.name).getBoolean(
                "__key_show_empty_page",
                true
        )
        ) {
            showLogin(context)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_enter_empty, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With the default of true the info layout is made visible; otherwise it keeps the
        // visibility set in the layout file.
        if (Mama.getPreferences(MamaSharedPreferences.Usage.name).getBoolean(
                "__key_show_empty_page",
                true
        )
        ) {
            view.findViewById<MamaInfoFrameLayout>(R.id.info_layout).visibility = View.VISIBLE
        }
        view.findViewById<MamaInfoFrameLayout>(R.id.info_layout).setonClickResult(object :
                TabListener {
            override fun onTabReselected() {
                viewModel.mainPageStat("atmosphere", "enter")
                view.findViewById<MamaInfoFrameLayout>(R.id.info_layout).showInfo()
                // The flag is written before showLogin runs, so the next onAttach takes the direct
                // login path.
                Mama.getPreferences(MamaSharedPreferences.Usage.name).edit().run {
                    putBoolean("__key_show_empty_page", false)
                    apply()
                }
                // The context is null when the fragment is detached, and then no login starts.
                context?.let { showLogin(it) }
            }

            override fun onTabSelected(tabId: Tab.TabId) {
            }

        })
    }


    /**
     * Each later step is passed as the trailing lambda of the one before, so the listener is
     * reached only at the end of whichever branch applies.
     */
    fun login(context: Context) {
        val source = getPage()
        context.tryActionWithLogin("key_login_enter_first", "new", source) {
            val member = AccountHolder.getMember()
            // Only isreg == 1 counts as registered; a null member or any other value goes through
            // the setup chain.
            if (member != null && member.isreg == 1) {
                // Registered members skip the name, avatar and stage steps
                Mama.getPreferences(MamaSharedPreferences.Usage.name).edit()
                        .putInt("__key_name_avatar", 2).apply()
                listener?.invoke()
            } else {
                Logger.d(
                        "AudioVerifyFragment",
                        Mama.getPreferences(MamaSharedPreferences.Usage.name).getInt("__key_name_avatar", -1)
                )
                context.tryActionWithSetName {
                    context.tryActionWithSetAvatar {
                        context.tryActionWithSetStage("new") {
                            listener?.invoke()
                        }
                    }
                }
            }
        }
    }

    fun showLogin(context: Context) {
        Logger.d(
                "AudioVerifyFragment",
                Mama.getPreferences(MamaSharedPreferences.Usage.name).getInt("__key_name_avatar", -1)
        )
        // If the config is null, the key is missing or the value is not an Int, the cast gives
        // null, so login runs without the verify step.
        if ((MamaConfig.config?.opt("audio_verify_mode") as? Int) == 1) {
            context.tryActionWithVerify {
                login(context)
            }
        } else {
            login(context)
        }
    }

}
