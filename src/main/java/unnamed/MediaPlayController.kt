/*
 * Drives one shared player taken from MockVideoProvider and reports playback to PlayReporter. The
 * controller keeps the current media, window flag and extra JSON, and every start or stop report
 * reads whatever bindSource, attachView or the stop methods last stored. getOrCreateInstance
 * builds the singleton lazily. release tears the provider down and clears the singleton, so the
 * next getOrCreateInstance creates a new provider.
 */
package unnamed

import android.view.TextureView
import com.dorririo.matuan.api.entity.Media
import com.dorririo.matuan.ui.media.video.MockVideoProvider
import org.json.JSONObject

class MediaPlayController private constructor() {

    private lateinit var playProvider: MockVideoProvider
    private var player: MediaPlayer? = null
    /**
     * Serialized JSON sent with every report; passing null leaves the previous value in place.
     */
    private var extraJson: String = ""

    /**
     * Set by bindSource when the new media id equals the previous one, and handed to setPlaying by
     * restart.
     */
    private var keepProgress = true
    private var media: Media? = null
    private var screenMode = "auto_full"
    private var sameMedia = false
    private var muted: Boolean = false

    private var fullScreenFlag = 0 //0 小窗 1 大窗

    init {
        playProvider = MockVideoProvider()
        player = playProvider.controller
        // When playback is ready, a stop is reported with source 1, using the total duration as
        // position, then a start at position 0.
        player?.setListener(object : MockVideoProvider.PlaybackListener {
            override fun onPlaybackReady() {
                reportProgress(1)
                PlayReporter.reportStart(
                    playProvider.mediaId,
                    0,
                    getTotalDuration(),
                    System.currentTimeMillis(),
                    fullScreenFlag,
                    extraJson
                )
            }
        })
    }

    fun getPlayerDuration(): Long {
        return player?.getDuration() ?: 0
    }

    fun isSameMedia(): Boolean = sameMedia

    fun getPlayer(): MediaPlayer? = player

    fun isMuted(): Boolean = muted

    fun setSameMedia(isSameMedia: Boolean) {
        sameMedia = isSameMedia
    }

    fun isProviderPlaying(): Boolean = playProvider.controller.isPlaying

    fun seekTo(position: Long) {
        player?.seekTo(position)
        PlayReporter.reportSeek(position)
    }

    fun unbind() {
        Logger.i(TAG, "unbindSource")
        playProvider.reset()
    }

    fun getPlayingMediaId(): Long = playProvider.mediaId

    fun bindSource(
        surface: TextureView,
        data: Media,
        playerListener: PlayerListener,
        extraJson: JSONObject? = null,
        fullScreenFlag: Boolean = false
    ) {
        Logger.i(TAG, "bindSource")
        if (extraJson != null) this@MediaPlayController.extraJson = extraJson.toString()
        // A missing previous media counts as id 0, so a first bind keeps progress only when the
        // new id is also 0.
        this.keepProgress = (media?.getMediaId() ?: 0) == data.getMediaId()
        this.sameMedia = (media?.getMediaId() ?: 0) == data.getMediaId()
        Logger.d(screenMode, "isPlaySave $keepProgress")
        // Elvis binds tighter than !=, so this compares the previous id or 0 with the new id;
        // leaving media that is playing reports a stop at its current position.
        if (player?.isPlaying == true && media?.getMediaId() ?: 0 != data.getMediaId()) reportProgress(
            0
        )
        this.media = data
        this.fullScreenFlag = if (fullScreenFlag) {
            1
        } else {
            0
        }
        player?.play(surface, data, playerListener)
    }

    fun attachView(
        view: TextureView,
        playerListener: PlayerListener,
        isFullScreen: Boolean = false,
        extraJson: JSONObject? = null
    ) {
        fullScreenFlag = if (isFullScreen) {
            1
        } else {
            0
        }
        player?.switchView(view, playerListener)
        if (extraJson != null) this@MediaPlayController.extraJson = extraJson.toString()
    }

    /**
     * Reports a stop, stores the flag (isSmall false gives 1), then at once reports a new start at
     * the current position with that flag.
     */
    fun stopPlayback(isSmall: Boolean) {
        PlayReporter.reportStop(
            player?.getCurrent() ?: 0,
            System.currentTimeMillis(),
            0,
            getTotalDuration(),
            extraJson
        )
        fullScreenFlag = if (!isSmall) {
            1
        } else {
            0
        }
        reportPlayState()
    }

    fun switchMedia(isFullScreen: Boolean, media: Media?) {
        PlayReporter.reportStop(
            player?.getCurrent() ?: 0,
            System.currentTimeMillis(),
            0,
            getTotalDuration(),
            extraJson
        )
        fullScreenFlag = if (isFullScreen) {
            1
        } else {
            0
        }
        // The start position is the current one only if the passed media has the current id; e.g.
        // with current id 5 and null passed, 0 is compared to 5, so the start is at 0. this.media
        // stays unchanged.
        val current = this.media
        val reportProgress =
            current != null && (media?.getMediaId() ?: 0) == current.getMediaId()
        reportPlayState(reportProgress)
    }

    fun addPlayEndListener(listener: MockVideoProvider.PlaybackListener) {
        player?.addListener(listener)
    }

    fun setPlayEndListener(listener: MockVideoProvider.PlaybackListener) {
        player?.setListener(listener)

    }

    fun updatePlayback(play: Boolean, keepProgress: Boolean) {
        player?.setPlaying(play, keepProgress)
        // Playing reports a start at the current position; pausing reports a stop with source 0.
        if (play) {
            reportPlayState()
        } else {
            reportProgress(0)
        }
    }

    fun setMuted(mute: Boolean, save: Boolean) {
        // With save false, the player's mute changes but isMuted keeps the stored value.
        if (save) {
            muted = mute
        }
        player?.setMute(mute)
    }

    fun restart() {
        player?.setPlaying(true, keepProgress)
        reportPlayState()
    }

    fun stop() {
        player?.setPlaying(false, false)
        reportProgress(0)
    }

    fun release() {
        playProvider.reset()
        playProvider.release()
        // Later getInstance calls return null until getOrCreateInstance builds a fresh controller.
        instance = null
    }

    fun getTotalDuration(): Long {
        // Prefers a positive player duration; otherwise the media video's duration times 1000, so
        // 12 becomes 12000, or 0 when there is no media.
        return if ((player?.getDuration() ?: 0) > 0) {
            player?.getDuration() ?: 0
        } else {
            this.media?.getMediaVideo()?.duration?.times(1000) ?: 0
        }
    }

    fun reportProgress(source: Int) {
        val currentTime =
            if (source == 1) getTotalDuration() else player?.getCurrent() ?: 0
        PlayReporter.reportStop(
            currentTime,
            System.currentTimeMillis(),
            source,
            getTotalDuration(),
            extraJson
        )
    }

    fun reportPlayState(useCurrentPosition: Boolean = true) {
        val position =
            if (useCurrentPosition) player?.getCurrent() ?: 0 else 0
        PlayReporter.reportStart(
            playProvider.mediaId,
            position,
            getTotalDuration(),
            System.currentTimeMillis(),
            fullScreenFlag,
            extraJson
        )
    }

    companion object {

        @Volatile
        private var instance: MediaPlayController? = null
        private const val TAG = "MediaPlayController"

        fun getInstance(): MediaPlayController? = instance

        /**
         * Double-checked locking: the volatile read avoids the lock once an instance exists, and
         * the recheck inside synchronized stops two threads from each creating one.
         */
        fun getOrCreateInstance(): MediaPlayController = getInstance() ?: synchronized(MediaPlayController::class.java) {
            getInstance() ?: MediaPlayController().also { instance = it }
        }

    }

}
