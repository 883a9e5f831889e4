/*
 * Shows an app-update dialog filled from AppConfig.updateInfo: a title, content text, an image,
 * and two buttons. setupViews loads the config and fills the views. It also picks the content
 * alignment by measuring the text against a fixed dp line width. The positive button asks for a
 * permission and, once it is granted, starts an APK download for an http(s) URL and then closes
 * the dialog. The companion show applies centered, full-width, non-cancelable parameters before
 * showing the dialog.
 */
package unnamed

import okhttp3.HttpUrl
import android.app.ContextProvider
import android.content.res.Resources
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.dorririo.matuan.R

class UpdateDialog : BaseDialogFragment() {

    /**
     * Width of one content line in dp. isTextWiderThanLine converts it to pixels on every call.
     */
    var maxTextWidth = 252
    /**
     * Kept so isTextWiderThanLine can measure with this view's paint. It must be assigned before
     * that method is first called.
     */
    var contentView : TextView? = null


    override fun setupViews() {
        // Runs before any updateInfo read below, so those reads see the loaded values.
        AppConfig.load()
        contentView = findViewById<TextView>(R.id.update_content)
        // When the title is null or empty, the title view keeps its layout text.
        AppConfig.updateInfo?.title?.let {
            if (it.isNotEmpty())
                findViewById<TextView>(R.id.update_title).text = getString(R.string.str_update_title) +"  " +  AppConfig.updateInfo?.title
        }
        // Text wider than one line is left-aligned; shorter text stays centered.
        if (isTextWiderThanLine(AppConfig.updateInfo?.content ?: "")) {
            contentView?.gravity = Gravity.LEFT
        } else {
            contentView?.gravity = Gravity.CENTER
        }
        findViewById<TextView>(R.id.update_content).text = AppConfig.updateInfo?.content ?: ""
        // A missing or empty imageUrl falls back to the bundled drawable.
        if (AppConfig.updateInfo?.imageUrl?.isNotEmpty() == true) {
            AppConfig.updateInfo?.imageUrl?.let { url ->
                val imageView = findViewById<ImageView>(R.id.image)
                ImageLoader.loadUrlWithOptions(imageView, url, 0, true)
            }
        } else {
            findViewById<ImageView>(R.id.image).setImageResource(R.drawable.bg_update_dialog)
        }

        findViewById<TextView>(R.id.dialog_negative).setOnClickListener {
            dismiss()
        }

        findViewById<TextView>(R.id.dialog_positive).setOnClickListener {
            // context is cast to FragmentActivity, so the dialog must be hosted by one.
            PermissionHelper.request(context as FragmentActivity, object : PermissionCallback {
                override fun onGranted() {
                    // With an empty URL, an unparseable URL, or a non-http scheme, the method
                    // returns early and the dialog stays open. Only a started download dismisses
                    // it.
                    if (!TextUtils.isEmpty(AppConfig.updateInfo?.downloadUrl)) {
                        val url: HttpUrl = HttpUrl.parse(AppConfig.updateInfo?.downloadUrl ?: "")
                                ?: return
                        // only http(s) addresses are downloaded
                        url.scheme().takeIf {
                            it?.startsWith("http") ?: false
                        } ?: return
                        val task = ApkInfo(ContextProvider.get().getString(R.string.app_name), AppConfig.updateInfo?.title.toString(), AppConfig.updateInfo?.downloadUrl ?: "")
                        MediaDownloader.downloadApk(task, null)
                        ToastUtils.show("开始下载...")
                        dismiss()
                    }
                }
            })
        }
    }

    fun isTextWiderThanLine(text: String): Boolean {
        val textP = contentView?.paint
        val textWidth = textP?.measureText(text)
        // Example: 252 dp at density 2.0 gives 504 px, and text measuring 600 px gives 600/504 ≈
        // 1.19, so the result is true. The pixel width is cut to an Int, so 661.5 becomes 661.
        val lineWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, maxTextWidth.toFloat(), Resources.getSystem().displayMetrics)
                .toInt()
        return textWidth!! / lineWidth > 1
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_update_apk
    }


    companion object {
        fun show(fragmentActivity: FragmentActivity) {
            val dialog = UpdateDialog()
            val builder = BaseDialogFragment.createParams()

            builder.setGravity(Gravity.CENTER)
            builder.setCancelable(false, false)
            builder.setFullWidth(true)
            builder.setShowTitle(false)

            // The parameters are applied to the dialog before showDialog displays it.
            dialog.applyParams(builder)
            BaseDialogFragment.showDialog(fragmentActivity, dialog)
        }
    }

}
