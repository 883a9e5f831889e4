package unnamed

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore

/**
 * Square avatar crops through the platform's crop screen ("com.android.camera.action.CROP"). The
 * cropped image is written to the output Uri and the activity gets the result under the request
 * code. Starting throws when no app on the device crops, so callers can fall back.
 */
object CropHelper {

    /** The request code of [startCrop]. */
    const val REQUEST_CROP = 69

    /** Opens the crop screen titled [title]; the result comes back under [REQUEST_CROP]. */
    @JvmStatic
    fun startCrop(activity: Activity, source: Uri, output: Uri, title: String) {
        activity.startActivityForResult(cropIntent(source, output).putExtra(Intent.EXTRA_TITLE, title), REQUEST_CROP)
    }

    /** Opens the crop screen; the result comes back under [requestCode]. */
    @JvmStatic
    fun startCropForResult(activity: Activity, source: Uri, output: Uri, requestCode: Int) {
        activity.startActivityForResult(cropIntent(source, output), requestCode)
    }

    private fun cropIntent(source: Uri, output: Uri): Intent =
        Intent("com.android.camera.action.CROP")
            .setDataAndType(source, "image/*")
            .putExtra("crop", "true")
            .putExtra("aspectX", 1)
            .putExtra("aspectY", 1)
            .putExtra("scale", true)
            .putExtra("return-data", false)
            .putExtra(MediaStore.EXTRA_OUTPUT, output)
            .putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
}
