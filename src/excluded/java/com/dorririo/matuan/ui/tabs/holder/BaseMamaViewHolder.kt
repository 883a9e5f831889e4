package com.dorririo.matuan.ui.tabs.holder

import android.view.View
import com.dorririo.matuan.ui.post.expose.AdapterLifeHolder
import com.zhihu.android.sugaradapter.FlowHolder

abstract class BaseMamaViewHolder<T : Any?>(val view: View) : FlowHolder<T>(view) {

    var lifeHolder: AdapterLifeHolder? = null
        /**
         * Stays null until bindLifeHolder is called. Other classes cannot assign it directly.
         */
        private set

    fun bindLifeHolder(holder: AdapterLifeHolder) {
        lifeHolder = holder
    }

}
