/*
 * Click handler that opens a chat with the profile's current member and asks for login first. A
 * logged-in user gets MMessageChatActivity right away, with the member and a fixed page-source
 * tag. Otherwise, if the context resolves to a FragmentActivity, a login screen is launched, and
 * its callback builds the same chat intent. An exception thrown while the click is handled is
 * printed and logged instead of being propagated.
 */
package com.dorririo.matuan.ui.member

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.view.View
import com.dorririo.matuan.Mama
import com.dorririo.matuan.ui.auth.LoginActivity
import com.dorririo.matuan.ui.auth.api.AuthManager
import com.dorririo.matuan.ui.message.MMessageChatActivity
import unnamed.XlogHelper
import unnamed.LoginAction as LoginLauncher
import unnamed.AnalyticUtils as PageSource
import androidx.fragment.app.FragmentActivity

internal class ProfileFragmentMemberPageClickListener(
    private val fragment: ProfileFragment
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Without a current member there is nothing to chat with, and the !! read on the direct
        // chat path relies on this check.
        if (fragment.viewModel.currentMember == null) return
        fragment.context?.let { context ->
            val page = fragment.getPage()
            try {
                // Logged in users go straight to the chat, others log in first
                if (AuthManager.isLoggedIn()) {
                    val intent = Intent(context, MMessageChatActivity::class.java)
                    if (context !is Activity) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    intent.putExtra("__intent_data", fragment.viewModel.currentMember!!)
                    // Chat intents carry the fixed "profile-post-other" source tag, not the
                    // fragment's page.
                    PageSource.addPageSource(intent, null, "profile-post-other")
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment.startActivityForResult(intent, -1, null)
                    } else {
                        fragment.startActivityForResult(intent, -1)
                    }
                } else {
                    // Login is offered only when the hosting activity is a FragmentActivity; otherwise the
                    // click does nothing.
                    val activity = Mama.getActivityFromContext(context)
                    if (activity is FragmentActivity) {
                        val intent = Intent(context, LoginActivity::class.java).putExtra("from", "")
                            .putExtra("source", "chat")
                        if (page != null) {
                            PageSource.addPageSource(intent, null, page)
                        }
                        // The callback reads fragment.context again, so a fragment that is
                        // detached by the time login finishes opens no chat.
                        LoginLauncher(activity, intent) {
                            fragment.context?.let { chatContext ->
                                val chatIntent = Intent(chatContext, MMessageChatActivity::class.java)
                                if (chatContext !is Activity) {
                                    chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                }
                                chatIntent.putExtra("__intent_data", fragment.viewModel.currentMember!!)
                                PageSource.addPageSource(chatIntent, null, "profile-post-other")
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    fragment.startActivityForResult(chatIntent, -1, null)
                                } else {
                                    fragment.startActivityForResult(chatIntent, -1)
                                }
                            }
                        }.launch {}
                    }
                }
            } catch (e: Throwable) {
                // Errors thrown while the intents are built or started are printed and logged
                // instead of escaping onClick.
                e.printStackTrace()
                XlogHelper.logError("tryActionWithLogin", e)
            }
        }
    }
}
