package unnamed

import android.view.View

/** View-side helpers for video playback. */
object VideoUtils {

    /**
     * Called with the playing state of the video shown on [view]: while it plays, the screen is
     * kept on; once it stops, the screen may sleep again.
     */
    @JvmStatic
    fun setMute(view: View?, playing: Boolean) {
        view?.keepScreenOn = playing
    }
}
