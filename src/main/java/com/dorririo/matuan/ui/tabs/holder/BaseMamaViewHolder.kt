/*
 * Base holder for the sugaradapter flow lists that can carry an AdapterLifeHolder, set only
 * through bindLifeHolder, and can reach the hosting activity's intent.
 */
package com.dorririo.matuan.ui.tabs.holder

import android.app.Activity
import android.content.ContextWrapper
import android.content.Intent
import android.view.View
import com.dorririo.matuan.ui.post.expose.AdapterLifeHolder
import com.zhihu.android.sugaradapter.FlowHolder

abstract class BaseMamaViewHolder<T : Any?>(val view: View) : FlowHolder<T>(view) {

    var lifeHolder: AdapterLifeHolder? = null
        private set

    fun bindLifeHolder(holder: AdapterLifeHolder) {
        lifeHolder = holder
    }

    /**
     * The intent of the activity that shows this row, for the page extras holders read.
     */
    fun pageInfo(): Intent {
        var context = itemView.context
        // Unwraps ContextWrapper layers, because the view's context may be a wrapper around the
        // Activity rather than the Activity itself.
        while (context !is Activity && context is ContextWrapper) {
            context = context.baseContext
        }
        // Throws ClassCastException if the chain ends without an Activity.
        return (context as Activity).intent
    }

}
