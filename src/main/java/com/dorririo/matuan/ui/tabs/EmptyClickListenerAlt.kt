/*
 * A second click listener with an empty onClick that ignores every tap.
 */
package com.dorririo.matuan.ui.tabs

import android.view.View

object EmptyClickListenerAlt : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
