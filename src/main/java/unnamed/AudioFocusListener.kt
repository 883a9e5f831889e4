package unnamed

import android.media.AudioManager

/**
 * The player's side of audio focus: told when focus is lost (for good or for a while) and when it
 * comes back. getListener is the platform listener that AudioFocusManager registers.
 */
abstract class AudioFocusListener {

    abstract fun onFocusLoss()

    abstract fun onFocusGain()

    private val focusListener = AudioManager.OnAudioFocusChangeListener { change ->
        if (change == AudioManager.AUDIOFOCUS_GAIN) {
            onFocusGain()
        } else if (change == AudioManager.AUDIOFOCUS_LOSS || change == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            onFocusLoss()
        }
    }

    fun getListener(): AudioManager.OnAudioFocusChangeListener = focusListener
}
