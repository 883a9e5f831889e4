/*
 * Shares content to WeChat through the WeChat open SDK. init stores the share metadata, registers
 * a broadcast receiver, and creates and registers the IWXAPI object; it must run before
 * isInstalled or share, which read api with !!. share maps each supported ShareMedia subtype onto
 * a WXMediaMessage media object, attaches a scaled thumbnail, trims title and description to 140
 * characters, and sends a SendMessageToWX request whose scene follows the platform. Thumbnails
 * come either from a supplied bitmap scaled by scaleBitmap or from a file decoded with sampling by
 * loadThumb, with the side length capped by thumbSize. Failures reach the caller only through the
 * ShareCallback.
 */
package unnamed

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.TextUtils

import cn.melbezo.frodo.social.SocialPlatform
import cn.melbezo.frodo.social.WeChatRegister
import cn.melbezo.frodo.social.sdk.SocialException

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXMusicObject
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXVideoObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import kotlin.math.min

class WeChatShareHandler : ShareHandler {

    /**
     * Transaction id of the most recent request; overwritten by every share that gets as far as
     * building the request.
     */
    private var lastTransaction = ""

    //微信api
    private var api: IWXAPI? = null

    /**
     * Set by init; buildMiniProgramObject reads its userName with !!, so init must run before any
     * mini-program share.
     */
    private var meta: ShareMeta? = null

    /**
     * Callback of the latest share call that passed the activity and install checks; later failure
     * reports in share go through this field.
     */
    private var callback: ShareCallback? = null

    override fun init(application: Application, meta: ShareMeta) {
        this.meta = meta
        //注册微信的广播接收器
        application.registerReceiver(WeChatRegister(), WeChatRegister.refreshFilter)
        // The metadata's appId is used both to create the API object and as the id registered with
        // WeChat.
        api = WXAPIFactory.createWXAPI(application, this.meta!!.appId)
        api!!.registerApp(this.meta!!.appId)
    }

    /**
     * Throws if init has not run, because api is read with !!.
     */
    override fun isInstalled(activity: Activity): Boolean {
        return api!!.isWXAppInstalled
    }

    override fun share(
        platform: SocialPlatform,
        activity: Activity?,
        shareMedia: ShareMedia,
        callback: ShareCallback?
    ) {
        // Both early checks report through the parameter callback and return before anything is
        // stored or sent.
        if (activity == null || activity.isFinishing) {
            callback?.onShareFailure(platform, SocialException("Can't get the Activity"))
            return
        }
        if (!isInstalled(activity)) {
            callback?.onShareFailure(platform, SocialException("您未安装微信或微信版本过低"))
            return
        }

        val context = activity.applicationContext

        // Stored only after the precondition checks pass, so an early failure leaves the
        // previously stored callback in place.
        this.callback = callback

        val message =
            WXMediaMessage()

        //获取应用支持的api的级别
        val apiLevel = api!!.wxAppSupportAPI

        // True only for the friend chat platform; the timeline gets the smaller thumbnail size.
        val isSession = (SocialPlatform.WeChat == platform)
        // Stays miniprogram whenever a branch builds a mini-program object, and becomes the prefix
        // of the transaction id.
        var type = "miniprogram"
        if (shareMedia is MutableInfo) {
            val news = shareMedia
            val webpageUrl = news.getWebpageUrl()
            val summaryEmpty = TextUtils.isEmpty(news.getSummary())
            // An empty summary gives a plain webpage card; a non-empty summary becomes the
            // mini-program path, with the webpage URL as its fallback link.
            if (summaryEmpty) {
                val obj = WXWebpageObject()
                obj.webpageUrl = webpageUrl
                message.mediaObject = obj
                type = "webpage"
            } else {
                message.mediaObject = buildMiniProgramObject(webpageUrl, news.getSummary())
            }
            message.title = news.getTitle()
            message.description = news.getSubtitle()
            var thumb: Bitmap? = null
            // A non-empty thumbPath is decoded as a file path. Otherwise thumbResId is a drawable
            // resource id, and 0 means no thumbnail.
            if (!TextUtils.isEmpty(news.getThumbPath())) {
                thumb = loadThumb(context, news.getThumbPath(), apiLevel, isSession)
            } else {
                val resId = news.getThumbResId()
                if (resId != 0) {
                    thumb = BitmapFactory.decodeResource(context.resources, resId)
                }
            }
            // setThumbImage turns the bitmap into the message's thumbnail bytes, so the bitmap can
            // be recycled right after.
            if (thumb != null) {
                message.setThumbImage(thumb)
                if (!thumb.isRecycled) {
                    thumb.recycle()
                }
            }
        } else if (shareMedia is TextMedia) {
            val obj = WXTextObject()
            val msg = shareMedia
            obj.text = msg.text
            message.mediaObject = obj
            message.description = msg.text
            type = "text"
        } else if (shareMedia is ImageMedia) {
            val obj = WXImageObject()
            val img = shareMedia
            // The image's string form is handed to WeChat as a file path and is also the fallback
            // source for the thumbnail.
            val imagePath = img.image.toString()
            obj.setImagePath(imagePath)
            message.mediaObject = obj
            val bmp = img.bitmap
            // When the bitmap is null or already recycled, createThumb decodes the thumbnail from
            // imagePath instead.
            val thumbBmp = createThumb(context, bmp, imagePath, apiLevel, isSession)
            message.setThumbImage(thumbBmp)
            // Safe to recycle here because scaleBitmap works on a copy of this bitmap.
            bmp?.recycle()
            type = "image"
        } else if (shareMedia is MusicMedia) {
            val music = shareMedia
            // An empty path sends a music card; otherwise the music URL and path go into a
            // mini-program object.
            if (TextUtils.isEmpty(music.getPath())) {
                val obj = WXMusicObject()
                obj.musicUrl = music.getMusicUrl()
                obj.musicDataUrl = music.getMusicDataUrl()
                message.mediaObject = obj
                type = "music"
            } else {
                message.mediaObject = buildMiniProgramObject(music.getMusicUrl(), music.getPath())
            }
            message.title = music.getTitle()
            message.description = music.getDescription()
            val thumbPath = music.getThumbPath()
            // A thumbnail is attached only when thumbPath is non-empty, even if a thumbnail bitmap
            // is supplied.
            if (!TextUtils.isEmpty(thumbPath)) {
                val thumbBmp = createThumb(
                    context,
                    music.getThumbBitmap(),
                    thumbPath,
                    apiLevel,
                    isSession
                )
                if (thumbBmp != null) {
                    message.setThumbImage(thumbBmp)
                    if (!thumbBmp.isRecycled) {
                        thumbBmp.recycle()
                    }
                }
            }
        } else if (shareMedia is VideoMedia) {
            val video = shareMedia
            // Same rule as music: an empty path sends a video card, a non-empty one a mini-program
            // object.
            if (TextUtils.isEmpty(video.getPath())) {
                val obj = WXVideoObject()
                obj.videoUrl = video.getVideoUrl()
                message.mediaObject = obj
                type = "video"
            } else {
                message.mediaObject = buildMiniProgramObject(video.getVideoUrl(), video.getPath())
            }
            message.title = video.getTitle()
            message.description = video.getDescription()
            val thumbPath = video.getThumbPath()
            if (!TextUtils.isEmpty(thumbPath)) {
                val thumbBmp = createThumb(
                    context,
                    video.getThumbBitmap(),
                    thumbPath,
                    apiLevel,
                    isSession
                )
                if (thumbBmp != null) {
                    message.setThumbImage(thumbBmp)
                    if (!thumbBmp.isRecycled) {
                        thumbBmp.recycle()
                    }
                }
            }
        } else if (shareMedia is BitmapItem) {
            // The item's title is sent as the emoji file path.
            val emoji = WXEmojiObject()
            val bitmapItem =
                shareMedia
            emoji.emojiPath = bitmapItem.title
            message.mediaObject = emoji
            // With a null path, a missing or recycled thumbnail falls through loadThumb to
            // defaultThumb.
            val thumbBmp = createThumb(
                context,
                bitmapItem.thumbnail,
                null,
                apiLevel,
                isSession
            )
            message.setThumbImage(thumbBmp)
            if (thumbBmp != null && !thumbBmp.isRecycled) {
                thumbBmp.recycle()
            }
            type = "emoji"
        } else {
            this.callback?.onShareFailure(
                platform,
                SocialException("weixin is not support this shareMedia")
            )
            return
        }
        // Both fields are cut to their first 140 characters; a 200-character title keeps
        // characters 0 to 139.
        if (message.title != null && message.title!!.length > 140) {
            message.title = message.title!!.substring(0, 140)
        }
        if (message.description != null && message.description!!.length > 140) {
            message.description = message.description!!.substring(0, 140)
        }
        val req = SendMessageToWX.Req()
        req.message = message
        // For an image share this is image followed by the current time in milliseconds.
        val tr = buildTransaction(type)
        req.transaction = tr
        lastTransaction = tr

        // Any other platform leaves the request's default scene unchanged.
        if (SocialPlatform.WeChat == platform) {
            req.scene = SendMessageToWX.Req.WXSceneSession  //分享给好友
        } else if (SocialPlatform.WeChatFeed == platform) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline  //分享到朋友圈
        }
        // Only a false return is reported here; a true return produces no callback from this
        // method.
        val isSuccess = api!!.sendReq(req)
        if (!isSuccess) {
            this.callback?.onShareFailure(platform, SocialException("sendReq fail"))
            XlogHelper.logError("WeChatHandler", "wxapi sendReq fail")
        }
    }


    override fun handleResponse(intent: Intent?, callback: ShareCallback?) {

    }

    override fun defaultThumb(context: Context): Bitmap {
        return super.defaultThumb(context)
    }

    override fun drawableToBitmap(drawable: Drawable): Bitmap {
        return super.drawableToBitmap(drawable)
    }

    //限制微信消息卡片预览图的大小
    private fun thumbSize(apiLevel: Int, isSession: Boolean): Int {
        // Friend chat on a WeChat version above this API level allows a 300-pixel side; every
        // other case is limited to 96.
        return if (isSession && apiLevel > 620756993) {
            300
        } else {
            96
        }
    }

    /**
     * A null type yields just the millisecond timestamp; otherwise the type is prefixed with no
     * separator.
     */
    private fun buildTransaction(type: String?): String {
        return if (type == null) System.currentTimeMillis()
            .toString() else type + System.currentTimeMillis()
    }

    //创建特定长宽的图片以压缩图片的大小，限制微信消息卡片预览图的大小
    private fun createThumb(
        context: Context,
        bmp: Bitmap?,
        imagePath: String?,
        apiLevel: Int,
        isSession: Boolean
    ): Bitmap? {
        // A usable bitmap is scaled directly; otherwise the thumbnail is decoded from imagePath,
        // or taken from defaultThumb when the path is empty.
        return if (bmp == null || bmp.isRecycled) loadThumb(
            context,
            imagePath,
            apiLevel,
            isSession
        ) else scaleBitmap(bmp, apiLevel, isSession)
    }

    //加载预览图
    private fun loadThumb(
        context: Context,
        imagePath: String?,
        apiLevel: Int,
        isSession: Boolean
    ): Bitmap? {
        // Any exception thrown while decoding or scaling is printed and turned into a null result.
        return try {
            val thumbLen = thumbSize(apiLevel, isSession)
            val decodeBmp: Bitmap
            if (TextUtils.isEmpty(imagePath)) {
                decodeBmp = defaultThumb(context)
            } else {
                val opts: BitmapFactory.Options =
                    BitmapFactory.Options()
                // The bounds-only pass fills outWidth and outHeight without allocating pixels,
                // which calculateSampleSize needs.
                opts.inJustDecodeBounds = true
                BitmapFactory.decodeFile(imagePath, opts)
                opts.inSampleSize = calculateSampleSize(opts, thumbLen, thumbLen)
                opts.inJustDecodeBounds = false
                // RGB_565 uses two bytes per pixel and has no alpha channel, which keeps the
                // decoded image small.
                opts.inPreferredConfig = Bitmap.Config.RGB_565
                decodeBmp = BitmapFactory.decodeFile(imagePath, opts)
            }
            // The target square is never larger than the image's shorter side, so small images are
            // not enlarged; a 400x250 decode with thumbLen 96 gives 96.
            val minLen = min(min(decodeBmp.width, decodeBmp.height), thumbLen)
            val transform = Matrix()
            // CENTER keeps the aspect ratio while fitting the whole image into the square, so
            // 400x250 scales by 0.24 to 96x60.
            transform.setRectToRect(
                RectF(0f, 0f, decodeBmp.width.toFloat(), decodeBmp.height.toFloat()),
                RectF(0f, 0f, minLen.toFloat(), minLen.toFloat()),
                Matrix.ScaleToFit.CENTER
            )
            Bitmap.createBitmap(
                decodeBmp,
                0,
                0,
                decodeBmp.width,
                decodeBmp.height,
                transform,
                true
            )
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    //计算图片的压缩系数
    private fun calculateSampleSize(
        opts: BitmapFactory.Options,
        dstWidth: Int,
        dstHeight: Int
    ): Int {
        // Starts from the smaller of the rounded height and width ratios, then grows the factor
        // until the decoded pixel count is at most twice the target area.
        val srcHeight = opts.outHeight
        val srcWidth = opts.outWidth
        var insampleSize = 1
        // Example: 4000x3000 to 96x96 gives heightRatio round(31.25)=31 and widthRatio
        // round(41.67)=42, so 31 is chosen.
        if (srcHeight > dstHeight || srcWidth > dstWidth) {
            val heightRatio = Math.round(srcHeight.toFloat() / dstHeight.toFloat())
            val widthRatio = Math.round(srcWidth.toFloat() / dstWidth.toFloat())
            insampleSize = if (heightRatio < widthRatio) heightRatio else widthRatio
        }
        val totalPixels = (srcWidth * srcHeight).toFloat()
        val totalReqPixels = (dstWidth * dstHeight * 2).toFloat()
        // Continuing the example: 12,000,000 / 961 is about 12,487, below 96*96*2 = 18,432, so the
        // factor stays 31.
        while (totalPixels / (insampleSize * insampleSize) > totalReqPixels) {
            insampleSize++
        }
        return insampleSize
    }

    /**
     * Wraps a URL and path as a mini-program card, using the userName from the metadata set in
     * init.
     */
    private fun buildMiniProgramObject(
        webpageUrl: String?,
        path: String?
    ): WXMediaMessage.IMediaObject {
        val obj = WXMiniProgramObject()
        obj.webpageUrl = webpageUrl
        obj.userName = meta!!.userName
        obj.path = path

        obj.miniprogramType = 0
        return obj
    }

    /**
     * Works on an RGB_565 copy so the caller's bitmap stays untouched and can be recycled by the
     * caller; scaling follows the same square-fit rule as loadThumb.
     */
    private fun scaleBitmap(
        bmp: Bitmap,
        apiLevel: Int,
        isSession: Boolean
    ): Bitmap {
        val thumbLen = thumbSize(apiLevel, isSession)
        val bitmap =
            bmp.copy(Bitmap.Config.RGB_565, true)
        val minLen = min(min(bitmap.width, bitmap.height), thumbLen)
        val transform = Matrix()
        transform.setRectToRect(
            RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat()),
            RectF(0f, 0f, minLen.toFloat(), minLen.toFloat()),
            Matrix.ScaleToFit.CENTER
        )
        return Bitmap.createBitmap(
            bitmap,
            0,
            0,
            bitmap.width,
            bitmap.height,
            transform,
            true
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
}
