/*
 * Click listener that ignores clicks, since its onClick body is empty.
 */
package com.dorririo.matuan.ui.member

import android.view.View

internal object ProfileFragmentNoOpClickListener : View.OnClickListener {
    override fun onClick(view: View) {}
}
