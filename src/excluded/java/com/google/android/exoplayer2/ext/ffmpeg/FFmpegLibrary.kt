package com.google.android.exoplayer2.ext.ffmpeg

import com.solvevio.media.tools.FFmpegTools
import com.google.android.exoplayer2.ExoPlayerLibraryInfo
import com.google.android.exoplayer2.util.Log

/** Configures and queries the underlying native library.  */
object FFmpegLibrary {
    const val TAG = "FFmpegLibrary"

    /** The version of the underlying FFmpeg library.  */
    private var version: String? = null

    /**
     * -1 means not yet queried; the native value is cached after the first successful query.
     */
    private var inputBufferPaddingSize = -1;

    /**
     * Runs on first access to the object, so the native library is loaded before any external
     * function below is called.
     */
    init {
        ExoPlayerLibraryInfo.registerModule("melsania.exo.ffmpeg")
    }


    /** Returns whether the underlying library is available.  */
    fun isAvailable(): Boolean {
        return FFmpegTools.isAvailable()
    }

    /** Returns the padding size required for input buffers, or -1 if the library is unavailable.  */
    fun getInputBufferPaddingSize(): Int {
        // Checked on every call so the native query is never made while the library is
        // unavailable.
        if (!isAvailable()) {
            return -1
        }
        if (inputBufferPaddingSize == -1) {
            inputBufferPaddingSize = ffmpegGetInputBufferPaddingSize()
        }
        return inputBufferPaddingSize
    }

    /** Returns the version of the underlying library if available, or null otherwise.  */
    fun getVersion(): String? {
        if (!isAvailable()) {
            return null
        }
        // null also means not yet fetched, so a null native result is fetched again on the next
        // call.
        if (version == null) {
            version = ffmpegGetVersion()
        }
        return version
    }

    /**
     * Returns whether the underlying library supports the specified MIME type.
     */
    fun supportVideoFormat(mimeType: String?): Boolean {
        if (!isAvailable()) {
            return false
        }
        // A null or unmapped MIME type is unsupported without any native call.
        val codecName = getVideoCodecName(mimeType)
        if (codecName == null) {
            return false
        }
        // A mapped codec name may still lack a decoder in the native build, so the decoder
        // registry is asked.
        if (!ffmpegHasDecoder(codecName)) {
            Log.w(
                TAG, "No Video Codec $codecName decoder available. Check the FFmpeg build configuration."
            )
            return false
        }
        return true
    }

    /**
     * Returns whether the underlying library supports the specified MIME type.
     */
    fun supportAudioFormat(mimeType: String?): Boolean {
        if (!isAvailable()) {
            return false
        }
        val codecName = getAudioCodecName(mimeType)
        if (codecName == null) {
            return false
        }
        if (!ffmpegHasDecoder(codecName)) {
            Log.w(
                TAG, "No Audio Codec $codecName decoder available. Check the FFmpeg build configuration."
            )
            return false
        }
        return true
    }

    /** Returns the FFmpeg codec name for the given audio MIME type, or null if unknown  */
    fun getAudioCodecName(exoMediaMimeType: String?): String? {
        // Several MIME types share one codec, e.g. audio/eac3 and audio/eac3-joc both map to eac3,
        // and all three MPEG audio types map to mp3. A null type returns null.
        exoMediaMimeType?.let {
            return when (it) {
                "audio/3gpp" -> "amrnb"
                "audio/amr-wb" -> "amrwb"
                "audio/mp4a-latm" -> "aac"
                "audio/ac3" -> "ac3"
                "audio/eac3" -> "eac3"
                "audio/eac3-joc" -> "eac3"
                "audio/true-hd" -> "truehd"
                "audio/vnd.dts", "audio/vnd.dts.hd" -> "dca"
                "audio/flac" -> "flac"
                "audio/alac" -> "alac"
                "audio/mpeg", "audio/mpeg-L1", "audio/mpeg-L2" -> "mp3"
                "audio/opus" -> "opus"
                "audio/vorbis" -> "vorbis"
                "audio/raw" -> "pcm_s16le"
                "audio/wav" -> "wav"
                "audio/g711-alaw" -> "pcm_alaw"
                "audio/g711-mlaw" -> "pcm_mulaw"
                else -> null
            }
        }
        return null
    }

    /** Returns the FFmpeg codec name for the given video MIME type, or null if unknown  */
    fun getVideoCodecName(exoMediaMimeType: String?): String? {
        // A null MIME type skips the lookup and returns null.
        exoMediaMimeType?.let {
            return when (it) {
                "video/x-flv" -> "flv"
                "video/avc" -> "h264"
                "video/hevc" -> "hevc"
                "video/mpeg2" -> "mpeg2video"
                "video/mpeg" -> "mpegvideo"
                "video/mp4v-es" -> "mpeg4"
                else -> null
            }
        }
        return null
    }



    private external fun ffmpegGetVersion(): String?

    private external fun ffmpegGetInputBufferPaddingSize(): Int

    private external fun ffmpegHasDecoder(codecName: String): Boolean
}
