package unnamed

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import cn.melbezo.frodo.social.SocialPlatform

/** One social platform's share SDK: set up once, then asked to share media and read responses. */
interface ShareHandler {
    fun init(application: Application, meta: ShareMeta)

    fun isInstalled(activity: Activity): Boolean

    fun share(platform: SocialPlatform, activity: Activity?, shareMedia: ShareMedia, callback: ShareCallback?)

    fun handleResponse(intent: Intent?, callback: ShareCallback?)

    /** Results of a share screen started for result; handlers that start none ignore them. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    /** The thumbnail used when the media brings none: the app's icon. */
    fun defaultThumb(context: Context): Bitmap =
        drawableToBitmap(context.packageManager.getApplicationIcon(context.applicationInfo))

    fun drawableToBitmap(drawable: Drawable): Bitmap {
        val width = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else 1
        val height = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else 1
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
        return bitmap
    }
}
