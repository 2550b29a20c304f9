/*
 * The service calls requestFocus before playing and abandonFocus when it stops, and sends each
 * focus change to the matching on* method. ducked and lostTransiently are shared between these
 * calls. A transient loss sets lostTransiently, which makes abandonFocus keep the request. A later
 * gain clears both flags and tells onFocusGain's callback whether to raise the volume.
 */
package audio;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;

import androidx.media.AudioAttributesCompat;
import androidx.media.AudioFocusRequestCompat;
import androidx.media.AudioManagerCompat;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Requests and abandons the service's audio focus and remembers whether a duckable loss lowered
 * the players. Through a transient loss the request is kept, so the gain that ends it arrives.
 */
public class AudioFocusHelper {

    /**
     * Kept so the same request object can be abandoned later.
     */
    private AudioFocusRequestCompat request;
    private boolean ducked;
    /**
     * Set by a transient loss and cleared by a gain or a permanent loss.
     */
    private boolean lostTransiently;

    public boolean isDucked() {
        return ducked;
    }

    public boolean requestFocus(Context context, AudioManager.OnAudioFocusChangeListener listener, Handler handler) {
        // Each call builds a new request and replaces the one held before.
        request = new AudioFocusRequestCompat.Builder(AudioManagerCompat.AUDIOFOCUS_GAIN)
                .setAudioAttributes(new AudioAttributesCompat.Builder()
                        .setUsage(AudioAttributesCompat.USAGE_MEDIA)
                        .setContentType(AudioAttributesCompat.CONTENT_TYPE_MUSIC)
                        .build())
                .setOnAudioFocusChangeListener(listener, handler)
                .build();
        // True only when focus is granted at once. No delayed focus is asked for, so anything else
        // counts as refused.
        return AudioManagerCompat.requestAudioFocus(getAudioManager(context), request) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public void abandonFocus(Context context, AudioManager.OnAudioFocusChangeListener listener) {
        if (request != null && !lostTransiently) {
            AudioManagerCompat.abandonAudioFocusRequest(getAudioManager(context), request);
            request = null;
        }
        // Cleared even when the request is kept, so a later gain does not report a duck that no
        // longer applies.
        ducked = false;
    }

    /**
     * Tells the callback whether the players were ducked and have to be raised again.
     */
    public void onFocusGain(Function1<Boolean, Unit> callback) {
        // Read before the reset. A duckable loss followed by a gain gives the callback true.
        boolean wasDucked = ducked;
        ducked = false;
        lostTransiently = false;
        callback.invoke(wasDucked);
    }

    public void onFocusLoss() {
        ducked = false;
        lostTransiently = false;
    }

    public void onFocusLossTransient() {
        ducked = false;
        lostTransiently = true;
    }

    public void onFocusLossTransientCanDuck() {
        // lostTransiently stays as it was, so an earlier transient loss still keeps the request.
        ducked = true;
    }

    private static AudioManager getAudioManager(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
}
