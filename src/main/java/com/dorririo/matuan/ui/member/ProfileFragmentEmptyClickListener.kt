/*
 * Click listener for profile views whose clicks have no effect.
 */
package com.dorririo.matuan.ui.member

import android.view.View

internal object ProfileFragmentEmptyClickListener : View.OnClickListener {
    override fun onClick(view: View) {}
}
