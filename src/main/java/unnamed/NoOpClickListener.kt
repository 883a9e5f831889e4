/*
 * Click listener that ignores every click, shared through one companion instance.
 */
package unnamed

import android.view.View

internal class NoOpClickListener : View.OnClickListener {
    companion object {
        val instance = NoOpClickListener()
    }

    override fun onClick(v: View?) {}
}
