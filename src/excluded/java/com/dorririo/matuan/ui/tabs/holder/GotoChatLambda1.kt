/*
 * Puts the member into a caller-supplied intent under the "__intent_data" key and adds the
 * holder's page source, so the started screen gets both.
 */
package com.dorririo.matuan.ui.tabs.holder

import com.dorririo.matuan.api.entity.Member
import unnamed.AnalyticUtils

class GotoChatLambda1(
    private val member: Member,
    private val holder: TuanPostViewHolder
) : kotlin.jvm.functions.Function1<android.content.Intent, kotlin.Unit> {
    override fun invoke(intent: android.content.Intent) {
        intent.putExtra(
            "__intent_data",
            member
        )
        AnalyticUtils.addPageSource(
            intent,
            null,
            holder.pageSource
        )
    }
}
