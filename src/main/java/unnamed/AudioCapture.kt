/*
 * Records raw audio from an AudioRecord on a background thread and passes each chunk read to a
 * listener. start builds the recorder, allocates a buffer of twice the platform minimum and
 * launches a RecordingTask that loops reading into that shared buffer. stop flags the task,
 * interrupts the thread and waits up to one second for it, then stops and releases the recorder.
 * pause and resume only switch delivery on and off; reading goes on underneath.
 */
package unnamed

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.util.Log
import java.io.IOException

class AudioCapture {
    private val TAG = "AudioCapture"
    private var audioRecord: AudioRecord? = null
    private var captureThread: Thread? = null
    private var started = false
    private var buffer: ByteArray? = null
    private var listener: OnAudioDataListener? = null
    private var readTask: RecordingTask? = null
    /**
     * When false, the loop keeps reading but discards the data; start sets it back to true.
     */
    private var active = true
    val isStarted: Boolean
        get() = started

    interface OnAudioDataListener {
        @Throws(IOException::class)
        fun onAudioData(data: ByteArray?)
    }

    private inner class RecordingTask : Runnable {
        /**
         * Set by stop so the loop ends once the current read returns.
         */
        var stopped = false
        override fun run() {
            while (!stopped && buffer != null) {
                val readSize = audioRecord!!.read(buffer!!, 0, buffer!!.size)
                if (readSize == AudioRecord.ERROR_INVALID_OPERATION
                    || readSize == AudioRecord.ERROR_BAD_VALUE || readSize < 0
                ) {
                    // A read that returns an error code delivers nothing, and the loop reads again
                    // at once.
                    continue
                }
                if (!active) {
                    continue
                }
                try {
                    // Only the bytes read are passed, as a copy, and the next read
                    // overwrites the buffer.
                    if (listener != null) listener!!.onAudioData(buffer!!.copyOf(readSize))
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun pause() {
        active = false
    }

    /**
     * Drops the listener so no further chunks are delivered and interrupts the thread. Unlike
     * stop, it leaves the recorder recording and started true.
     */
    fun interruptCapture() {
        listener = null
        try {
            if (captureThread != null) captureThread!!.interrupt()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

    fun resume() {
        active = true
    }

    fun setListener(listener: OnAudioDataListener) {
        this.listener = listener
    }

    /**
     * Returns false if already started, if the parameters are rejected, or if the recorder fails
     * to initialize or to enter the recording state.
     */
    fun start(
        audioSource: Int = MediaRecorder.AudioSource.MIC,
        sampleRate: Int = 16000,
        channelConfig: Int = AudioFormat.CHANNEL_IN_MONO,
        audioFormat: Int = AudioFormat.ENCODING_PCM_16BIT
    ): Boolean {
        if (started) {
            Log.e(TAG, "Capture already started !")
            return false
        }
        val minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat)
        if (minBufferSize == AudioRecord.ERROR_BAD_VALUE) {
            Log.e(TAG, "Invalid parameter !")
            return false
        }
        // Example: a reported minimum of 1280 bytes gives 2560 bytes, used both as the recorder
        // buffer and as the most each read can return.
        val bufferSize = 2 * minBufferSize
        audioRecord = AudioRecord(
            audioSource, sampleRate,
            channelConfig, audioFormat, bufferSize
        )
        // An uninitialized recorder is released at once, and started stays false, so start can be
        // retried.
        if (audioRecord!!.state == AudioRecord.STATE_UNINITIALIZED) {
            audioRecord!!.release()
            audioRecord = null
            return false
        }
        buffer = ByteArray(bufferSize)
        active = true
        audioRecord!!.startRecording()
        readTask = RecordingTask()
        captureThread = Thread(readTask)
        captureThread!!.start()
        // started is set before the recording-state check, so a false return below still leaves
        // the thread running, and stop is then needed to clean up.
        started = true
        if (audioRecord!!.recordingState != AudioRecord.RECORDSTATE_RECORDING) {
            return false
        }
        Log.e(TAG, "Start audio capture success !")
        return true
    }

    fun stop() {
        // Delivery is paused first so no chunk reaches the listener while shutting down.
        pause()
        if (!started) {
            Log.e(TAG, "Capture not started !")
            return
        }
        if (readTask != null) readTask!!.stopped = true
        try {
            captureThread!!.interrupt()
            // The wait is capped at one second; the recorder is stopped and released afterwards
            // whether or not the thread has finished.
            captureThread!!.join(1000)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        if (audioRecord != null && audioRecord!!.recordingState == AudioRecord.RECORDSTATE_RECORDING) audioRecord!!.stop()
        if (audioRecord != null) audioRecord!!.release()
        started = false
        Log.e(TAG, "Stop audio capture success !")
    }
}
