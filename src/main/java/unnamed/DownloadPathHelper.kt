/*
 * Resolves the directory where downloaded media is saved and asks the system media scanner to
 * index finished files. getSavePath picks a folder under the public DCIM directory, falls back to
 * the app's first external media directory when that folder can't be created or written, and
 * caches the answer in the object for the rest of the process. scanMediaFile relies on that same
 * path, removing a marker file there before broadcasting the scan request.
 */
package unnamed

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.text.TextUtils

import cn.melsania.storage.StorageInitializer

import com.solvevio.common.base.BaseApplication

import java.io.File

object DownloadPathHelper {
    /**
     * Holds the resolved save directory; once set, it is returned without checking the disk again.
     */
    private var cachedPath: String? = null
    fun getCacheDirPath(): String? {
        val path = FileUtil.getInstance().cacheDir.path
        XlogHelper.logError("VIDEO_DOWN_LOAD",path.toString())
        return path
    }
    fun getSavePath(): String? {
        if (!cachedPath.isNullOrEmpty()) {
            Logger.i("VIDEO_DOWN_LOAD", "path $cachedPath")
            return cachedPath!!;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BaseApplication.getAppContext().externalMediaDirs
        }
        if(TextUtils.isEmpty(cachedPath)){
            StorageInitializer.getContext()
            var savePath = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "vidbox")
            Logger.i("VIDEO_DOWN_LOAD", "DIRECTORY_DCIM $savePath")
            // Kotlin binds && before ||, so this reads as (missing and mkdirs fails) or not
            // writable; an existing writable folder skips the fallback.
            if (!savePath.exists() && !savePath.mkdirs()||!savePath.canWrite()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val externalMediaDirs = BaseApplication.getAppContext().externalMediaDirs
                    // If no usable media directory exists, the DCIM path is kept as it is.
                    if (externalMediaDirs.isNotEmpty() && externalMediaDirs[0].exists()) {
                        savePath = externalMediaDirs[0]
                        Logger.i("VIDEO_DOWN_LOAD", "externalMediaDirs $savePath")
                    }
                }
            }
            cachedPath = savePath.absolutePath
            XlogHelper.logInfo("VIDEO_DOWN_LOAD","get save path end -> $cachedPath")
            return cachedPath!!
        }
        XlogHelper.logInfo("VIDEO_DOWN_LOAD","get save path end -> $cachedPath")
        return cachedPath
    }
    /**
     * 通知系统扫描指定文件
     *
     * @param imgFile 图片文件
     */
    fun scanMediaFile(imgFile: File) {
        try {
            // The marker is looked up in the save directory, not beside imgFile; a failed delete
            // is only logged and the scan still goes ahead.
            val rootFile = File(getSavePath(), MediaFiles.noMediaName())
            if(rootFile.exists()){
                XlogHelper.logWarn("VIDEO_DOWN_LOAD","have a .nomedia file")
                if(rootFile.delete()){
                    XlogHelper.logWarn("VIDEO_DOWN_LOAD",".nomedia file delete success")
                }else{
                    XlogHelper.logError("VIDEO_DOWN_LOAD",".nomedia file delete failed")
                }
            }
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            val uri = Uri.fromFile(imgFile)
            intent.data = uri
            BaseApplication.getAppContext().sendBroadcast(intent);
            XlogHelper.logWarn("VIDEO_DOWN_LOAD","scan file completed |path:${imgFile.path}")
        } catch (e: java.lang.Exception) {
            XlogHelper.logError("VIDEO_DOWN_LOAD","scan file failed $e |path:${imgFile.path}")
        }
    }
}
