/*
 * Drives the share sheet for posts and the more menu for topics. showPostMenu inflates a sheet
 * whose share buttons call sharePost, which fills a MutableInfo with the post's link, title and
 * subtitle. It may download the first media's original image through Glide as a thumbnail file
 * before handing off to SocialShareManager. A share report is sent only after that download
 * succeeds. Every sheet button closes the dialog after running its action.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import cn.melbezo.frodo.social.SocialPlatform
import com.dorririo.matuan.Mama
import com.dorririo.matuan.R
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.api.entity.Topic
import com.dorririo.matuan.api.service.ShareService
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import java.io.File
import org.json.JSONObject
import rx.schedulers.Schedulers

object PostShareHelper {
    /**
     * Sends pid in a JSON body through the ShareService created by JsonSigner, subscribing and
     * observing on the IO scheduler; ShareReportSubscriber discards the response.
     */
    fun reportShare(platform: SocialPlatform, pid: Long) {
        val param = JSONObject()
        param.put("pid", pid)
        JsonSigner.create(ShareService::class.java)
            .shareReport(param)!!
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(ShareReportSubscriber())
    }

    private fun shareToPlatform(
        activity: Activity,
        platform: SocialPlatform,
        info: MutableInfo,
        shareFailureListener: ShareCallback?
    ) {
        SocialShareManager.instance.share(activity, platform, info, shareFailureListener)
    }

    /**
     * Thumbnail download is attempted only when the post has media whose small and origin URLs are
     * both non-empty; otherwise the default drawable thumbnail is shared at once and no report is
     * sent.
     */
    private fun sharePost(activity: Activity, post: Post, platform: SocialPlatform) {
        ShareSession.begin()
        // Only a BaseMamaActivity supplies a failure listener; other activities share without one.
        val shareFailureListener = if (activity is BaseMamaActivity) activity.shareFailureListener else null
        val builder = MutableInfo(object : ShareMedia {})
        builder.setThumbResId(R.drawable.icon_default_web)
        builder.setWebpageUrl(post.shareURL)
        // A non-empty title wins; a null or empty title falls back to the summary's allContent,
        // which may itself be null.
        builder.setTitle(
            if (post.title != null)
                (if (post.title.isNullOrEmpty()) post.summary?.allContent else post.title)
            else post.summary?.allContent
        )
        builder.setSubtitle("${activity.getString(R.string.app_name)}-属于妳的温暖世界")
        if (post.mediaList.isNullOrEmpty()) {
            shareToPlatform(activity, platform, builder, shareFailureListener)
            return
        }
        val media = post.mediaList!![0]
        if (media?.small?.url.isNullOrEmpty() || media?.origin?.url.isNullOrEmpty()) {
            shareToPlatform(activity, platform, builder, shareFailureListener)
            return
        }
        // The loading dialog is dismissed in both the ready and the failed callbacks below.
        LoadingDialog.show(activity)
        Glide.with(activity)
            .asFile()
            .load(media!!.origin!!.url)
            .into(object : CustomTarget<File>() {
                override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                    LoadingDialog.dismiss(activity)
                    builder.setThumbPath(resource.absolutePath)
                    shareToPlatform(activity, platform, builder, shareFailureListener)
                    reportShare(platform, post.id)
                }

                override fun onLoadCleared(drawable: Drawable?) {

                }

                // A failed download still shares, keeping the default drawable thumbnail and
                // skipping the report.
                override fun onLoadFailed(drawable: Drawable?) {
                    super.onLoadFailed(drawable)
                    LoadingDialog.dismiss(activity)
                    shareToPlatform(activity, platform, builder, shareFailureListener)
                }
            })
    }

    fun showPostMenu(
        context: Context,
        post: Post,
        deleteAction: () -> Unit,
        reportAction: () -> Unit,
        collect: () -> Unit
    ) {
        ShareSession.begin()
        // Nothing is shown when no activity can be found for the context, though
        // ShareSession.begin has already run.
        val mama = Mama.getActivityFromContext(context)
        mama ?: return
        val contentView: View = LayoutInflater.from(context).inflate(R.layout.view_sheet_share, null, false)
        val dialog = BaseDialogHost.create(context, contentView)
        val shareManager = SocialShareManager.instance

        contentView.findViewById<View>(R.id.weChat).setOnClickListener {
            sharePost(mama, post, SocialPlatform.WeChat)
            dialog.dismiss()
        }
        val wechatContainer = contentView.findViewById<View>(R.id.weChatLayout)
        // The weChatLayout container is hidden when the manager reports the platform unsupported.
        wechatContainer.visibility = if (shareManager.isSupported(mama, SocialPlatform.WeChat)) View.VISIBLE else View.GONE

        contentView.findViewById<View>(R.id.weChatFeed).setOnClickListener {
            sharePost(mama, post, SocialPlatform.WeChatFeed)
            dialog.dismiss()
        }
        contentView.findViewById<TextView>(R.id.collect).setOnClickListener {
            collect()
            dialog.dismiss()
        }
        val delete = contentView.findViewById<View>(R.id.delete)
        val report = contentView.findViewById<View>(R.id.report)
        // The post's own author sees delete instead of report; only then does delete get a
        // listener.
        if (post.member != null && post.member?.id == AccountHolder.getUserId()) {
            report.visibility = View.GONE
            delete.visibility = View.VISIBLE
            delete.setOnClickListener {
                deleteAction()
                dialog.dismiss()
            }
        } else {
            report.visibility = View.VISIBLE
            delete.visibility = View.GONE
        }
        // The report listener is attached in both cases, even while report is hidden.
        report.setOnClickListener {
            reportAction()
            dialog.dismiss()
        }
        contentView.findViewById<View>(R.id.copy).setOnClickListener {
            // Copying happens only when shareURL is set, but the dialog closes either way.
            if (post.shareURL != null) {
                Mama.copyToClipboard(post.shareURL!!)
                ToastUtils.show("成功复制到剪贴板")
            }
            dialog.dismiss()
        }
        contentView.findViewById<View>(R.id.cancel).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    @SuppressLint("SetTextI18n")
    fun showTopicMenu(context: Context, topic: Topic, disgustAction: (type: Int) -> Unit) {
        val contentView: View = LayoutInflater.from(context).inflate(R.layout.view_sheet_more, null, false)
        val dialog = BaseDialogHost.create(context, contentView)
        contentView.findViewById<View>(R.id.item1).setOnClickListener {
            disgustAction(10 + 1)
            dialog.dismiss()
        }
        contentView.findViewById<View>(R.id.item2).setOnClickListener {
            disgustAction(10 + 2)
            dialog.dismiss()
        }
        // Shows the topic name prefixed with a hash sign.
        contentView.findViewById<TextView>(R.id.item_3_desc).text = "#" + topic.name
        contentView.findViewById<View>(R.id.item3).setOnClickListener {
            disgustAction(10 + 3)
            dialog.dismiss()
        }
        contentView.findViewById<View>(R.id.cancel).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Every callback is empty, so report results and errors are both discarded.
     */
    class ShareReportSubscriber : rx.Observer<JSONObject?> {
        override fun onCompleted() {

        }

        override fun onNext(json: JSONObject?) {

        }

        override fun onError(e: Throwable?) {

        }
    }
}
