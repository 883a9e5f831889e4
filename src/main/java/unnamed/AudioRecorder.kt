package unnamed

import android.app.ContextProvider
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import java.io.File
import java.io.RandomAccessFile

/**
 * Records the voice verification (AudioVerifyFragment) from the microphone (AudioCapture, 16 kHz
 * mono 16-bit PCM) into a WAV file. A recording shorter than [MIN_MS] counts as too short; one
 * reaching [MAX_MS] ends by itself (the start callback's timedOut).
 */
class AudioRecorder {

    private val capture = AudioCapture()
    private val handler = Handler(Looper.getMainLooper())
    private var file: File? = null
    private var out: RandomAccessFile? = null
    private var dataSize = 0L
    private var startTime = 0L
    private var timeoutCallback: ((timedOut: Boolean, path: String?) -> Unit)? = null
    private val timeout = Runnable {
        val cb = timeoutCallback
        timeoutCallback = null
        if (capture.isStarted) capture.stop()
        closeFile()
        cb?.invoke(true, file?.path)
    }

    /** Starts recording; false when the microphone cannot be opened. */
    fun start(callback: (timedOut: Boolean, path: String?) -> Unit): Boolean {
        release()
        return try {
            val target = File(ContextProvider.get().cacheDir, "audio_verify.wav")
            val raf = RandomAccessFile(target, "rw")
            raf.setLength(0)
            raf.write(ByteArray(HEADER_SIZE))
            file = target
            out = raf
            dataSize = 0
            capture.setListener(object : AudioCapture.OnAudioDataListener {
                override fun onAudioData(data: ByteArray?) {
                    data ?: return
                    synchronized(this@AudioRecorder) {
                        out?.write(data)
                        dataSize += data.size
                    }
                }
            })
            timeoutCallback = callback
            startTime = SystemClock.elapsedRealtime()
            if (!capture.start()) {
                capture.stop()
                closeFile()
                return false
            }
            handler.postDelayed(timeout, MAX_MS)
            true
        } catch (e: Throwable) {
            e.printStackTrace()
            closeFile()
            false
        }
    }

    /** Stops recording; [callback] gets whether it was too short and the WAV file's path. */
    fun stop(callback: (tooShort: Boolean, path: String?) -> Unit) {
        handler.removeCallbacks(timeout)
        timeoutCallback = null
        capture.stop()
        val tooShort = SystemClock.elapsedRealtime() - startTime < MIN_MS
        closeFile()
        callback(tooShort, if (tooShort) null else file?.path)
    }

    fun release() {
        handler.removeCallbacks(timeout)
        timeoutCallback = null
        if (capture.isStarted) capture.stop()
        closeFile()
    }

    @Synchronized
    private fun closeFile() {
        val raf = out ?: return
        out = null
        try {
            raf.seek(0)
            raf.write(wavHeader(dataSize))
        } finally {
            raf.close()
        }
    }

    private fun wavHeader(size: Long): ByteArray {
        val header = java.nio.ByteBuffer.allocate(HEADER_SIZE).order(java.nio.ByteOrder.LITTLE_ENDIAN)
        header.put("RIFF".toByteArray()).putInt((36 + size).toInt()).put("WAVE".toByteArray())
        header.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
            .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort(2).putShort(16)
        header.put("data".toByteArray()).putInt(size.toInt())
        return header.array()
    }

    companion object {
        private const val HEADER_SIZE = 44
        private const val SAMPLE_RATE = 16000
        const val MIN_MS = 1000L
        const val MAX_MS = 60_000L
    }
}
