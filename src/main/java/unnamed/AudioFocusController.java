package unnamed;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests and abandons audio focus with the platform's AudioManager: from API 26 through a
 * platform AudioFocusRequest (kept per request, so the same one is abandoned), before that through
 * the listener and the music stream.
 */
public class AudioFocusController {
    private final AudioManager audioManager;
    private final Map<AudioFocusRequest, android.media.AudioFocusRequest> platformRequests = new HashMap<>();

    public AudioFocusController(Context context) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public int requestAudioFocus(AudioFocusRequest request) {
        if (audioManager == null) {
            return AudioManager.AUDIOFOCUS_REQUEST_FAILED;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return audioManager.requestAudioFocus(platformRequest(request));
        }
        return audioManager.requestAudioFocus(request.listener, AudioManager.STREAM_MUSIC, request.focusGain);
    }

    public int abandonAudioFocus(AudioFocusRequest request) {
        if (audioManager == null) {
            return AudioManager.AUDIOFOCUS_REQUEST_FAILED;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return audioManager.abandonAudioFocusRequest(platformRequest(request));
        }
        return audioManager.abandonAudioFocus(request.listener);
    }

    private android.media.AudioFocusRequest platformRequest(AudioFocusRequest request) {
        android.media.AudioFocusRequest platform = platformRequests.get(request);
        if (platform == null) {
            android.media.AudioFocusRequest.Builder builder = new android.media.AudioFocusRequest.Builder(request.focusGain)
                    .setWillPauseWhenDucked(request.willPauseWhenDucked)
                    .setAcceptsDelayedFocusGain(request.acceptsDelayedFocusGain);
            if (request.audioAttributes != null) {
                builder.setAudioAttributes((AudioAttributes) request.audioAttributes.unwrap());
            }
            if (request.listener != null) {
                builder.setOnAudioFocusChangeListener(request.listener);
            }
            platform = builder.build();
            platformRequests.put(request, platform);
        }
        return platform;
    }
}
