/*
 * Click listener that passes a click to onSafeClick only when more than 500 ms have passed since
 * the last accepted click. Faster clicks go to onRapidClick without restarting the timer.
 */
package unnamed

import android.view.View

abstract class DebouncedClickListener : View.OnClickListener {
    private var lastClickTime: Long = 0

    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastClickTime > 500) { // 快速点击间隔阈值（毫秒）
            onSafeClick(v)
            lastClickTime = currentTime
        } else {
            onRapidClick()
        }
    }

    abstract fun onSafeClick(v: View)

    // 快速点击时调用
    fun onRapidClick() {}
}
