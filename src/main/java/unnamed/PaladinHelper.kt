package unnamed

import android.content.Context
import cn.melbezo.frodo.insight.FrodoInsight
import cn.melbezo.frodo.insight.FrodoStorage
import cn.melbezo.frodo.insight.entity.InsightDevice
import cn.melbezo.frodo.insight.moshi.MoshiAdapter
import cn.melbezo.frodo.insight.plugin.InsightMemory
import com.squareup.moshi.Moshi
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.apache.commons.io.FileUtils
import org.json.JSONObject

/**
 * Runs a remote operation the monitoring server sent (its "opid"): the device's state and the
 * crash, log, database and preferences folders are zipped, the zip is uploaded, and the task is
 * reported with the file's URL, size and MD5.
 */
object PaladinHelper {
    suspend fun dispatch(context: Context, opId: String) = withContext(Dispatchers.IO) {
        val tmpDir = FrodoStorage.tempDir
        try {
            val dist = File(tmpDir, "insight-dist")
            FileUtils.deleteDirectory(dist)
            FileUtil.ensureDir(dist)
            writeDeviceInfo(context, dist)
            for ((index, dir) in listOf(FrodoStorage.crashDir, FrodoStorage.logDir, FrodoStorage.logCacheDir,
                    FrodoStorage.databaseDir, FrodoStorage.sharedPrefsDir).withIndex()) {
                try {
                    FileUtils.copyDirectory(dir, File(dist, "$index-${dir.name}"))
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            val zipFile = File(tmpDir, "insight-$opId.zip")
            zip(zipFile, dist)
            val md5 = FrodoInsight.md5OfFile(zipFile)
            Logger.i("Insight", "uploadFile md5:$md5")
            val fileUrl = FrodoInsight.uploader.uploadToOss(zipFile, InsightApi.getUploadPath("applog", true) + ".zip", UploadCallback)
            FrodoInsight.repository.reportLogTask(JSONObject().apply {
                put("task_id", opId)
                put("file_size", zipFile.length())
                put("file_url", fileUrl)
                put("file_md5", md5)
            })
        } finally {
            FileUtils.deleteQuietly(tmpDir)
        }
    }

    private fun writeDeviceInfo(context: Context, dir: File) {
        val device = DeviceInfoCollector.collectDeviceInfo(context)
        writeText(File(dir, "deviceInfo.json"), Moshi.Builder().add(MoshiAdapter).build().adapter(InsightDevice::class.java).toJson(device))
        writeText(File(dir, "sysMemory.json"), InsightMemory.getSystemMemoryInfo(context).toString())
        writeText(File(dir, "runningMemory.json"), InsightMemory.getRunningMemoryInfo(context).toString())
        writeText(File(dir, "runningTask.json"), TaskUtils.getRunningTasks(context).toString())
    }

    private fun writeText(file: File, text: String) {
        try {
            FileUtils.writeStringToFile(file, text, Charsets.UTF_8)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /** Zips the files under [dir] by their paths in it; xlog's memory-mapped buffers (*.mmap3) stay out. */
    private fun zip(zipFile: File, dir: File) {
        ZipOutputStream(FileOutputStream(zipFile)).use { out ->
            dir.walkTopDown().filter { it.isFile && !it.name.endsWith("mmap3") }.forEach {
                out.putNextEntry(ZipEntry(it.relativeTo(dir).path))
                it.inputStream().use { input -> input.copyTo(out) }
                out.closeEntry()
            }
        }
    }

    private object UploadCallback : OssUploader.UploadCallback {
        override fun onProgress(totalSize: Long, currentSize: Long) {
            Logger.d("Insight", "totalSize:$totalSize currentSize:$currentSize")
        }

        override fun onComplete(meta: JSONObject) {
            Logger.d("Insight", "onComplete:$meta ")
        }
    }
}
