/*
 * Click listener whose onClick does nothing, so taps are ignored.
 */
package com.dorririo.matuan.ui.tabs

import android.view.View

object EmptyClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
