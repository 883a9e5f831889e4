/*
 * Builds one media and music audio focus request up front and passes it to an
 * AudioFocusController. focusRequested makes sure the controller sees a request or an abandon only
 * once each, in turn. wantsPlayback records whether playback was last asked for.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import androidx.media.AudioAttributesCompat;

/**
 * Audio focus abstract
 */
public class AudioFocusManager {

    public boolean wantsPlayback = false;

    public AudioFocusController focusController;

    public AudioFocusRequest focusRequest;

    public boolean focusRequested = false;

    public AudioAttributesCompat audioAttributes;


    public AudioFocusManager(final AudioFocusListener focusListener) {
        AudioAttributesCompat.Builder builder = new AudioAttributesCompat.Builder();
        builder.setUsage(AudioAttributesCompat.USAGE_MEDIA);
        builder.setContentType(AudioAttributesCompat.CONTENT_TYPE_MUSIC);
        audioAttributes = builder.build();


        // The filter and receiver are created but never registered.
        final IntentFilter filter = new IntentFilter("com.android.music.musicservicecommand");

        final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                Logger.d("action:" + intent.getAction() + "  cmd:" + intent.getStringExtra("command"));
            }
        };

        // Asks for transient gain with the listener's callback attached. It accepts a delayed
        // grant and asks to be paused rather than ducked.
        AudioFocusRequest.Builder audioFocusRequestBuilder = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        audioFocusRequestBuilder.setWillPauseWhenDucked(true);
        audioFocusRequestBuilder.setAudioAttributes(audioAttributes);
        audioFocusRequestBuilder.setListener(focusListener.getListener());
        audioFocusRequestBuilder.setAcceptsDelayedFocusGain(true);
        focusRequest = audioFocusRequestBuilder.build();

        focusController = new AudioFocusController(AppUtils.getContext());
    }

    /**
     * The controller is called only on the first request after construction or after an abandon,
     * because focusRequested stays true until abandonAudioFocus. wantsPlayback is set even when no
     * new request is made.
     */
    public void requestAudioFocus() {
        if (focusController != null && !focusRequested) {
            focusRequested = true;
            focusController.requestAudioFocus(focusRequest);
        }
        wantsPlayback = true;
    }

    /**
     * Does nothing to the controller unless a request is outstanding, so a second call, or a call
     * before any request, only clears wantsPlayback.
     */
    public void abandonAudioFocus() {
        if (focusController != null && focusRequested) {
            focusRequested = false;
            focusController.abandonAudioFocus(focusRequest);
        }
        if (wantsPlayback) {
            wantsPlayback = false;
        }
    }

}
