/*
 * Ignores the login result it receives and opens the chat screen for one member. The intent
 * carries the member under "__intent_data" and the holder's page source, the same extras
 * GotoChatLambda1 adds.
 */
package com.dorririo.matuan.ui.tabs.holder

import android.content.Context
import android.content.Intent
import android.os.Build
import com.dorririo.matuan.Mama
import com.dorririo.matuan.api.entity.Member
import com.dorririo.matuan.ui.message.MMessageChatActivity
import unnamed.AnalyticUtils
import unnamed.LoginResult

class GotoChatLambda2(
    private val member: Member,
    private val holder: TuanPostViewHolder
) : kotlin.jvm.functions.Function1<LoginResult, kotlin.Unit> {
    override fun invoke(it: LoginResult) {
        val context: Context = holder.context
        val intent = Intent(
            context,
            MMessageChatActivity::class.java
        )
        intent.putExtra(
            "__intent_data",
            member
        )
        AnalyticUtils.addPageSource(
            intent,
            null,
            holder.pageSource
        )
        // a context without an activity needs a new task to start one
        if ((Mama.getActivityFromContext(context) == null)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // From API 16 the two-argument startActivity is called with no options bundle; older
        // releases only offer the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            context.startActivity(
                intent,
                null
            )
        } else {
            context.startActivity(intent)
        }
    }
}
