/*
 * Full-screen loading dialog whose content is inflated from a progress layout while it is
 * constructed.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.ProgressBar

import com.dorririo.matuan.R

class LoadingDialog2(context: Context): BaseDialog2(context) {

  companion object Factory {
    /**
     * Produces a dialog with a transparent, undimmed, match-parent window that can be cancelled
     * with back but not by touching outside.
     */
    fun create(context: Context): LoadingDialog2 {
      return LoadingDialog2(context).apply {
        window?.setDimAmount(0f)
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        window?.setBackgroundDrawable(ColorDrawable(0))

        setCanceledOnTouchOutside(false)
        setCancelable(true)

        showProgressBackground = false
      }
    }
  }

  private var showProgressBackground = false


  /**
   * Initializers run in declaration order, so initView reads showProgressBackground while it is
   * still false, and the later assignments do not run initView again.
   */
  init {
    initView(context)
    showProgressBackground = true
  }

  override fun cancel() {
    super.cancel()
  }

  // 下面是私有方法，用来辅助完成对话框视图的渲染
  @SuppressLint("InflateParams")
  private fun initView(context: Context) {
    setContentView(LayoutInflater.from(context).inflate(
            R.layout.mama_progress_dialog,
            null, false)
    )
    setCanceledOnTouchOutside(false)
    if (showProgressBackground) findViewById<ProgressBar>(R.id.progress)?.setBackgroundResource(R.drawable.mama_bg_permission_dialog)

  }
}
