/*
 * Drives video seeking from a SeekBar inside a FullScreenVideoFrameLayout. While the user drags,
 * each progress change seeks the shared MediaPlayController and refreshes the time labels.
 * Touching the bar pauses playback and shows mPlayerLayout, and letting go resumes playback and
 * hides that layout again.
 */
package unnamed

import android.view.View
import android.widget.SeekBar
import com.dorririo.matuan.ui.media.FullScreenVideoFrameLayout
import java.util.Formatter
import java.util.Locale

class ProgressSeekListener(private val layout: FullScreenVideoFrameLayout): SeekBar.OnSeekBarChangeListener {
    /**
     * 3,725,000 ms gives "1:02:05" and 65,000 ms gives "01:05". Hours appear only when above zero,
     * and minutes wrap at 60.
     */
    fun formatTime(timeMs: Long): String {
        val stringBuilder = StringBuilder()
        val formatter = Formatter(stringBuilder, Locale.getDefault())
        val totalSeconds = timeMs / 1000
        val seconds = totalSeconds % 60
        val minutes = totalSeconds / 60 % 60
        val hours = totalSeconds / 3600
        stringBuilder.setLength(0)
        return if (hours > 0) formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() else formatter.format("%02d:%02d", minutes, seconds).toString()
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Progress changes set from code are ignored, so only user drags seek.
        if (fromUser) {
            val duration: Long = layout.player?.getDuration() ?: 0
            // Progress is read on a 0 to 10000 scale: 2500 on a 200,000 ms video gives 50,000 ms,
            // shown as "00:50". With no player the duration is 0, and every drag seeks to 0.
            val position = progress.toFloat() / 10000.0f * duration
            MediaPlayController.getOrCreateInstance().seekTo(position.toLong())
            layout.mTimeView?.text = formatTime(position.toLong())
            layout.mDurationView?.text = " / " + formatTime(duration)
            layout.mPauseView?.visibility = View.INVISIBLE
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        // autoResume is false only during the pause call and is set back to true right after, so
        // it is already true again when onStopTrackingTouch resumes playback.
        layout.autoResume = false
        layout.setPlayerPlaying(false)
        layout.autoResume = true
        layout.mPlayerLayout?.visibility = View.VISIBLE
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        layout.setPlayerPlaying(true)
        layout.mPlayerLayout?.visibility = View.INVISIBLE
    }
}
