/*
 * One row for a single draft. It loads a thumbnail, shows status text, shows or hides the retry
 * and delete buttons, and shows an error line. In init it registers publishListener with
 * DraftProgressCache and seeds the progress bar from the cache. The listener callbacks then write
 * status back into the shared Draft and update the row. Delete asks for confirmation, then deletes
 * through DraftManager and detaches the row. Retry hands the draft to DraftManager.retryDraft. A
 * successful publish also detaches the row.
 */
package com.dorririo.matuan.ui.widget.draft

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.load.DecodeFormat
import com.dorririo.matuan.R
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.ui.publish.draft.DraftManager
import com.dorririo.matuan.Mama
import unnamed.ConfirmDialog
import unnamed.DebouncedClickListener
import unnamed.DialogClickListener
import unnamed.DraftProgressCache
import unnamed.Draft
import unnamed.ProgressListener
import unnamed.ToastUtils
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions

/**
 * Needs a Draft, so it is built in code and never inflated from XML.
 */
@SuppressLint("ViewConstructor")
class DraftItem(context: Context, val draft: Draft) : RelativeLayout(context) {

    /**
     * These lookups are lazy and resolve on first use, which happens only after init has inflated
     * view_draft into this layout.
     */
    private val draftIcon by lazy { findViewById<ImageView>(R.id.draft_icon) }
    private val draftStatus by lazy { findViewById<TextView>(R.id.draft_status) }
    private val draftInfo by lazy { findViewById<TextView>(R.id.draft_info) }
    private val draftRetry by lazy { findViewById<ImageView>(R.id.draft_retry) }
    private val draftDelete by lazy { findViewById<ImageView>(R.id.draft_delete) }
    private val draftProgress by lazy { findViewById<HorizontalProgressView>(R.id.draft_progress) }

    /**
     * Each callback writes the new status into draft, so that refreshViews, which reads
     * draft.status, shows the matching state.
     */
    private val publishListener = object : ProgressListener {
        override fun onStart() {
            draft.status = 1
            draftStatus.text = "正在发布"
            // Delete is hidden here, matching refreshViews for the same status.
            draftInfo.visibility = View.GONE
            draftRetry.visibility = View.GONE
            draftDelete.visibility = View.INVISIBLE
        }

        override fun onProgress(progress: Int) {
            draftStatus.text = "正在发布"
            draftInfo.visibility = View.GONE
            draftRetry.visibility = View.GONE
            draft.status = draft.status
            // progress is a percentage, and HorizontalProgressView divides it by 100.
            draftProgress.setProgress(progress)
        }

        override fun onSuccess(post: Post) {
            // Status 16 makes refreshViews show the success text. The row then removes itself, and
            // the safe cast turns removal into a no-op when the row is already detached.
            draft.status = 16
            refreshViews()
            draftInfo.visibility = View.GONE
            draftRetry.visibility = View.GONE
            (parent as? ViewGroup)?.removeView(this@DraftItem)
            ToastUtils.show("发布成功")
        }

        override fun onError(throwable: Throwable) {
            // Any status other than 0, 1 or 16 falls to the failure branch of refreshViews, so 4
            // shows both retry and delete.
            draft.status = 4
            refreshViews()
        }
    }

    init {
        inflate(context, R.layout.view_draft, this)
        loadIcon(draft)
        refreshViews()

        // Seeding the bar from the cache means a row rebuilt during publishing starts from the
        // cached value instead of zero.
        DraftProgressCache.setListener(draft, publishListener)
        draftProgress.setProgress(DraftProgressCache.getProgress(draft))
        draftDelete.setOnClickListener(object : DebouncedClickListener() {
            override fun onSafeClick(v: View) {
                // The !! throws if no activity can be found for the clicked view's context.
                val activity = Mama.getActivityFromContext(v.context)!!
                val confirmDialog = ConfirmDialog(activity)
                // The dialog is not cancelable, so only the two buttons close it, which is why
                // onCancel is empty.
                confirmDialog.setCancelable(false)
                confirmDialog.setButtons("确认放弃发布吗？ ", "取消", "确定", object : DialogClickListener {
                    override fun onPositiveClick(dialog: DialogInterface) {
                        // The draft is deleted before the dialog closes and the row leaves its
                        // parent.
                        DraftManager.deleteDraft(draft)
                        dialog.dismiss()
                        (parent as? ViewGroup)?.removeView(this@DraftItem)
                    }

                    override fun onNegativeClick(dialog: DialogInterface) {
                        dialog.dismiss()
                    }

                    override fun onCancel(dialog: DialogInterface) {
                    }
                })
                confirmDialog.show()
            }
        })
        draftRetry.setOnClickListener(object : DebouncedClickListener() {
            override fun onSafeClick(v: View) {
                // Status and views are not changed here. They change only through the
                // publishListener callbacks or refreshViews.
                DraftManager.retryDraft(draft)
                ToastUtils.show("发布中，请稍等")
            }
        })
    }

    fun loadIcon(draft: Draft) {
        // 4dp is converted with the system display metrics. For example, at density 3.0 this gives
        // 12px.
        val cornerRadius = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            4f,
            Resources.getSystem().displayMetrics
        ).toInt()
        // Thumbnail with 4dp rounded corners, decoded as ARGB_8888
        val options = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .transform(CenterCrop(), RoundedCorners(cornerRadius))
            .format(DecodeFormat.PREFER_ARGB_8888)
        val medias = draft.data.medias
        // With no media the placeholder drawable is shown. Otherwise the path of the first media
        // is loaded.
        if (medias.isNullOrEmpty()) {
            Glide.with(this).load(R.drawable.ic_post_draft).apply(options).into(draftIcon)
        } else {
            val path = medias[0].path
            Glide.with(this).load(path).apply(options).into(draftIcon)
        }
    }

    fun refreshViews() {
        // Status 0 shows the waiting text with delete visible. Statuses 1 and 16 hide both
        // buttons. Every other value is treated as a failure, with retry and delete shown.
        when (draft.status) {
            0 -> {
                draftStatus.text = "等待发布……"
                draftRetry.visibility = View.INVISIBLE
                draftDelete.visibility = View.VISIBLE
            }
            1 -> {
                draftStatus.text = "正在发布"
                draftRetry.visibility = View.INVISIBLE
                draftDelete.visibility = View.INVISIBLE
            }
            16 -> {
                draftStatus.text = "发布成功"
                draftRetry.visibility = View.INVISIBLE
                draftDelete.visibility = View.INVISIBLE
            }
            else -> {
                draftStatus.text = "发布失败"
                draftRetry.visibility = View.VISIBLE
                draftDelete.visibility = View.VISIBLE
            }
        }
        // A negative error with a non-empty message is shown as message[code]. For example, error
        // -3 with message "timeout" gives "timeout[-3]". Otherwise DraftManager supplies the text,
        // and an empty result hides the info line.
        val errorMessage = if (draft.error < 0 && !TextUtils.isEmpty(draft.errorMessage)) {
            "${draft.errorMessage}[${draft.error}]"
        } else {
            DraftManager.getErrorMessage(draft.error)
        }
        if (TextUtils.isEmpty(errorMessage)) {
            draftInfo.visibility = View.GONE
        } else {
            draftInfo.visibility = View.VISIBLE
            draftInfo.text = errorMessage
        }
    }
}
