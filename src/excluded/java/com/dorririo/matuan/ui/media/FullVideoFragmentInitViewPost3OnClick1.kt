/*
 * Fills the intent it is given with a Member whose only set field is the post's mid, then adds the
 * fragment's page name as page source.
 */
package com.dorririo.matuan.ui.media

import android.content.Intent
import com.dorririo.matuan.api.entity.Member
import kotlin.jvm.internal.Lambda
import unnamed.AnalyticUtils

class FullVideoFragmentInitViewPost3OnClick1(private val owner: FullVideoFragmentInitViewPost3) : Lambda<Unit>(1), Function1<Intent, Unit> {

    override fun invoke(it: Intent) {
        val member = Member()
        member.id = owner.post.mid
        it.putExtra("__intent_data", member)
        AnalyticUtils.addPageSource(it, null, owner.fragment.pageName)
    }
}
