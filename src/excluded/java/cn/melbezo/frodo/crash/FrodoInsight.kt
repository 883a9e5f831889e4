package cn.melbezo.frodo.crash

import android.app.ContextProvider
import android.content.Context
import android.content.SharedPreferences
import cn.melbezo.frodo.Frodo
import cn.melbezo.frodo.crash.api.InsightRepository
import com.solvevio.network.receiver.NetworkMonitor
import java.io.File
import java.io.FileFilter
import java.io.IOException
import java.nio.charset.Charset
import java.util.UUID
import org.json.JSONObject
import com.google.common.io.Files
import kotlinx.coroutines.Job
import unnamed.hd1
import unnamed.id1
import kotlinx.coroutines.Dispatchers
import unnamed.mh1
import unnamed.pk
import unnamed.qk
import unnamed.rk
import unnamed.sk
import unnamed.tk
import unnamed.tn
import com.google.common.hash.Hashing
import kotlinx.coroutines.launch
import unnamed.vn
import org.apache.commons.io.FileUtils
import kotlinx.coroutines.GlobalScope

object FrodoInsight {

    private val uploader: sk = sk()
    private val repository: InsightRepository = InsightRepository()
    private val initializer: tk = tk()

    var appName = "maga"
    var dispatchJob: Job? = null

    init {
        System.loadLibrary("frodo")
    }

    external fun getSTS(authKey: Int): STS

    fun init(context: Context) {
        initializer.a(context)
    }

    @Synchronized
    fun dispatch(result: String) {
        hd1.b("Insight", result)
        if (dispatchJob?.isActive == true) {
            return
        }
        hd1.b("Insight", result)
        val json = JSONObject(result)
        val cellular = json.optInt("cellular", 0)
        if ((cellular == 0 && NetworkMonitor.c() && !NetworkMonitor.d()) || cellular == 1) {
            val taskId = json.optLong("opid", -1)
            if (dispatchJob?.isActive == true) {
                return
            }
            dispatchJob = GlobalScope.launch(Dispatchers.IO) {
                val result = prepare(ContextProvider.get(), taskId)
                hd1.b("Insight", result.toString())
            }
        }
    }


    private fun computeMd5(file: File): String {
        val sha = Files.asByteSource(file).hash(Hashing.md5())
        return sha.toString()
    }


    private suspend fun prepare(context: Context, opid: Long): JSONObject {

        val tmpDir = Frodo.tempDir

        try {
            val tmpFrodoDir = File(tmpDir, "insight-dist")
            FileUtils.deleteDirectory(tmpFrodoDir)
            tn.a(tmpFrodoDir)
            val tmpZipFile = File(tmpDir, "insight-$opid.zip")

            val crashDir = Frodo.crashDir
            val logDir = Frodo.logDir
            val logCacheDir = Frodo.logCacheDir
            val databaseDir = Frodo.databaseDir
            val sharedPrefsDir = Frodo.sharedPrefsDir
            writeDeviceInfo(context, tmpFrodoDir)
            // Write other things
            copyFiles(crashDir, tmpFrodoDir, logDir, logCacheDir, databaseDir, sharedPrefsDir)

            try {
                mh1.a(tmpZipFile, Mmap3FileFilter, tmpFrodoDir)
            } catch (e: IOException) {
                e.printStackTrace()
            }

            val md5 = Files.asByteSource(tmpZipFile).hash(Hashing.md5()).toString()
            hd1.c("Insight", "uploadFile md5:$md5")
            val fileUrl = uploader.b(tmpZipFile, UploadCallback)
            // Report

            val zipFileSize = tmpZipFile.length()

            val reportPayload = JSONObject()

            reportPayload.put("task_id", opid.toString())
            reportPayload.put("file_size", zipFileSize)
            reportPayload.put("file_url", fileUrl)
            reportPayload.put("file_md5", md5)

            return repository.reportTask(reportPayload)

        } finally {
            FileUtils.deleteQuietly(tmpDir)
        }
    }

    fun writeDeviceInfo(context: Context, dir: File) {
        val permissions = qk.a.a(context)
        val deviceInfo = pk.a.a(context)
        val sysMemory = InsightMemory.getSystemMemoryInfo(context)
        val runningMemory = InsightMemory.getRunningMemoryInfo(context)
        val runningTask = rk.a.a(context)

        writeText(File(dir, "permissions.json"), permissions.toString())
        writeText(File(dir, "deviceInfo.json"), deviceInfo.toString())
        writeText(File(dir, "sysMemory.json"), sysMemory.toString())
        writeText(File(dir, "runningMemory.json"), runningMemory.toString())
        writeText(File(dir, "runningTask.json"), runningTask.toString())
    }

    fun writeText(file: File, text: String) {
        try {
            FileUtils.writeStringToFile(file, text, Charset.forName("utf-8"))
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }


    fun buildZipPath(dir: String): String {
        return dir + "/apm/applog/" + UUID.randomUUID().toString() + ".zip"
    }

    fun copyFiles(
        crashDir: File,
        dist: File,
        logDir: File,
        logCacheDir: File,
        databaseDir: File,
        sharedPrefsDir: File
    ) {
        try {
            FileUtils.copyDirectory(crashDir, dist)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        try {
            FileUtils.copyDirectory(logDir, dist)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        try {
            FileUtils.copyDirectory(logCacheDir, dist)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // TODO： 这个子文件是否需要过滤
        try {
            FileUtils.copyDirectory(databaseDir, dist)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        try {
            FileUtils.copyDirectory(sharedPrefsDir, dist)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }


    private object Mmap3FileFilter : FileFilter {
        override fun accept(pathname: File): Boolean {
            return pathname.absolutePath.endsWith("mmap3")
        }
    }

    private fun getPreferences(): SharedPreferences {
        return vn.c("frodo-insight")
    }

    private object UploadCallback : sk.a {
        override fun a(totalSize: Long, currentSize: Long) {
            id1.a("Insight", "totalSize:$totalSize currentSize:$currentSize")
        }

        override fun b(result: JSONObject) {
            id1.a("Insight", "onComplete:$result ")
        }
    }

}
