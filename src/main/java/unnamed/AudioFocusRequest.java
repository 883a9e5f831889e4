package unnamed;

import android.media.AudioManager;

import androidx.media.AudioAttributesCompat;

/**
 * One audio focus request as AudioFocusManager builds it: the focus gain asked for, the
 * attributes of the sound, the listener told of focus changes, and whether the request waits for
 * a delayed grant or pauses when ducked. AudioFocusController hands it to the platform.
 */
public class AudioFocusRequest {
    public final int focusGain;
    public final AudioAttributesCompat audioAttributes;
    public final AudioManager.OnAudioFocusChangeListener listener;
    public final boolean willPauseWhenDucked;
    public final boolean acceptsDelayedFocusGain;

    AudioFocusRequest(Builder builder) {
        focusGain = builder.focusGain;
        audioAttributes = builder.audioAttributes;
        listener = builder.listener;
        willPauseWhenDucked = builder.willPauseWhenDucked;
        acceptsDelayedFocusGain = builder.acceptsDelayedFocusGain;
    }

    public static class Builder {
        int focusGain;
        AudioAttributesCompat audioAttributes;
        AudioManager.OnAudioFocusChangeListener listener;
        boolean willPauseWhenDucked;
        boolean acceptsDelayedFocusGain;

        public Builder(int focusGain) {
            this.focusGain = focusGain;
        }

        public Builder setWillPauseWhenDucked(boolean pause) {
            willPauseWhenDucked = pause;
            return this;
        }

        public Builder setAudioAttributes(AudioAttributesCompat attributes) {
            audioAttributes = attributes;
            return this;
        }

        public Builder setListener(AudioManager.OnAudioFocusChangeListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setAcceptsDelayedFocusGain(boolean accepts) {
            acceptsDelayedFocusGain = accepts;
            return this;
        }

        public AudioFocusRequest build() {
            return new AudioFocusRequest(this);
        }
    }
}
