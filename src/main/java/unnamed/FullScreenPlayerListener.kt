/*
 * Drives the full-screen frame from player callbacks: it hides the cover once the first frame
 * renders, shows a toast for errors while offline, and mirrors the playback position onto the seek
 * bar.
 */
package unnamed

import android.view.View

import com.google.android.exoplayer2.ExoPlaybackException
import com.solvevio.network.receiver.NetworkMonitor
import com.dorririo.matuan.ui.media.FullScreenVideoFrameLayout

/**
 * 描述：全屏播放的监听
 */
class FullScreenPlayerListener(private val videoFrame: FullScreenVideoFrameLayout) : PlayerListener {
    override fun onRenderedFirstFrame() {
        super.onRenderedFirstFrame()
        videoFrame.apply {
            mCoverView?.visibility = View.INVISIBLE
        }
    }

    override fun onPlayerError(error: ExoPlaybackException?) {
        // Errors that occur while the network is connected produce no feedback here.
        if (!NetworkMonitor.isConnected()) {
            ToastUtils.show("网络连接断开")
        }
    }

    override fun onProgress(currentMs: Long, durationMs: Long) {
        videoFrame.run {
            // Scales the position ratio by 10000; for example, 2500 ms of 10000 ms gives a
            // progress of 2500.
            val progress = (currentMs.toFloat() / durationMs * 10000).toInt()
            mSeekbarRoot?.progress = progress
        }
    }

}
