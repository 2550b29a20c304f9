/*
 * Binds to SoundsService and forwards play, stop, volume and mute commands to its ServiceBinder,
 * recording sound starts and stops in PremiumManager and the last played scene in AppPreferences.
 * connect starts and binds the service; onServiceConnected stores the binder and registers the
 * ConnectionListener, and if starting throws, retries are scheduled with growing delays. The
 * command methods use the binder directly, so they need isConnected to be true. Changing single
 * sounds clears the saved scene id while playScene sets it, and each change of the saved id posts
 * an event on the EventBus.
 */
package ch.quavivel.relaxsounds.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import app.event.SceneListEvent;
import app.event.SceneListClearedEvent;

import ch.quavivel.relaxsounds.model.Scene;
import ch.quavivel.relaxsounds.model.Sound;
import ch.quavivel.relaxsounds.model.SoundItem;
import ch.quavivel.relaxsounds.model.SoundSetting;

import app.util.NullSafeOps;

import java.util.Collections;
import java.util.Map;

import app.preferences.AppPreferences;
import app.bus.EventBus;

import app.premium.PremiumManager;

/**
 * Interface to service to play sounds
 */
public class SoundsServiceConnection implements ServiceConnection {

    private final Context context;

    /**
     * Null until onServiceConnected and after onServiceDisconnected; isConnected, isPlaying,
     * isRestored and getSoundItems check it, the command methods call it directly.
     */
    private SoundsService.ServiceBinder binder;

    /**
     * Set by connect; added to the binder on connection and removed in unbind.
     */
    private ConnectionListener listener;

    /**
     * Once set by unbind it stays true, so pending and new retries do nothing.
     */
    private boolean unbinding = false;

    /**
     * Never reset, so the limit of five retries, waiting 100, 200, 300, 400 and 500 ms, counts
     * over the lifetime of this object.
     */
    private int retryCount = 0;

    private PremiumManager analytics;

    public SoundsServiceConnection(Context context) {
        this.context = context;
        this.analytics = new PremiumManager(context);
    }

    /**
     * Connect to the service if this is not currently unbinding
     *
     * @param connectionListener the listener
     */
    private void connectIfActive(final ConnectionListener connectionListener) {
        if (!unbinding) {
            connect(connectionListener);
        }
    }

    /**
     * Retry connection in intervals
     *
     * @param connectionListener the listener to notify
     */
    private void scheduleRetry(final ConnectionListener connectionListener) {
        // get next sequence number
        int sequence = ++retryCount;

        // after 5 times unsuccessful, give up
        if (!unbinding && sequence <= 5) {
            // wait 100 ms longer on each retry
            new Handler().postDelayed(() -> connectIfActive(connectionListener), sequence * 100);
        }
    }

    /**
     * Compares null-safely and writes and posts only on a change: SceneListEvent for an id,
     * SceneListClearedEvent for null, so repeated addSound calls post one cleared event.
     */
    private void saveLastScene(String sceneId) {
        AppPreferences preferences = new AppPreferences(context);
        String previousSceneId = preferences.getLastSceneId();

        if (!NullSafeOps.INSTANCE.equalsNullable(previousSceneId, sceneId)) {
            preferences.setLastSceneId(sceneId);

            EventBus.getInstance().post(
                    sceneId != null ? new SceneListEvent(sceneId) : new SceneListClearedEvent()
            );
        }
    }

    /**
     * The service is stopped only when nothing is playing, so sounds keep playing after unbinding;
     * unbindService throws when this connection was never bound, which is ignored.
     */
    public void unbind() {
        unbinding = true;
        if (binder != null) {
            binder.removeListener(listener);
            if (!binder.isPlaying()) {
                context.stopService(new Intent(context, SoundsService.class));
            }
        }
        try {
            context.unbindService(this);
        } catch (Throwable ignore) {
        }
    }

    /**
     * Sounds currently held by the service
     *
     * @return the service's sound map, empty when not connected
     */
    public Map<Sound, SoundItem> getSoundItems() {
        if (binder != null) {
            return binder.getSoundItemMap();
        }
        return Collections.emptyMap();
    }

    /**
     * Connection to the service was established successfully
     *
     * @return true if successful
     */
    public boolean isConnected() {
        return binder != null;
    }

    public boolean isPlaying() {
        return binder != null && binder.isPlaying();
    }

    public boolean isRestored() {
        return binder != null && binder.isRestored();
    }

    public void resumeAll() {
        binder.restartPlayers();
    }

    public void stopAll() {
        binder.stopAllAndRelease();
        saveLastScene(null);
    }

    public void removeSound(Sound sound) {
        binder.stopSound(sound);
        analytics.trackSoundStopped(sound.getId());
        saveLastScene(null);
    }

    public void setSoundMuted(Sound sound, boolean muted) {
        binder.setSoundMuted(sound, muted);
    }

    public void setSoundVolume(Sound sound, float volume) {
        binder.setSoundVolume(sound, volume);
    }

    public void pauseAll() {
        binder.stopAllSounds();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // onRestored is called before the listener is added to the binder.
        binder = (SoundsService.ServiceBinder) service;
        if (binder.isRestored()) {
            listener.onRestored();
        }
        binder.addListener(listener);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Clearing binder makes isConnected false before the listener hears of the loss.
        binder = null;
        listener.onServiceDisconnected();
    }

    /**
     * stopAll saves null, the addSound calls then find null already stored and post nothing, and
     * the final call stores the scene id: a scene that was last "x" yields one cleared event and
     * one SceneListEvent.
     */
    public void playScene(Scene scene) {
        analytics.trackScenePlayed(scene.getId());
        stopAll();

        for (Map.Entry<Sound, SoundSetting> soundSettingEntry : scene.getSounds().entrySet()) {
            addSound(soundSettingEntry.getKey(), soundSettingEntry.getValue());
        }
        saveLastScene(scene.getId());
    }

    /**
     * startService before bindService keeps the service running after unbind until stopService;
     * only thrown exceptions lead to a retry, not a bind that returns false.
     */
    public void connect(ConnectionListener connectionListener) {
        listener = connectionListener;
        try {
            Intent bindIntent = new Intent(context, SoundsService.class);
            context.startService(bindIntent);
            context.bindService(bindIntent, this, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            // starting the service failed, silently retry later
            scheduleRetry(connectionListener);
        }
    }

    /**
     * Add a sound to play
     *
     * @param sound the sound
     */
    public void addSound(Sound sound, SoundSetting soundSettings) {
        // Adding a single sound means the mix no longer matches a saved scene, so the scene id is
        // cleared.
        binder.playSound(sound, soundSettings);
        analytics.trackSoundStarted(sound.getId());
        saveLastScene(null);
    }

    /**
     * @param sound         the sound to modify
     * @param soundSetting the setting to set
     */
    public void updateSoundSetting(Sound sound, SoundSetting soundSetting) {
        // Editing a setting likewise clears the saved scene id.
        binder.applySoundSetting(sound, soundSetting);
        saveLastScene(null);
    }

    /**
     * Adds no methods; it is the listener type connect accepts and the binder notifies.
     */
    public interface ConnectionListener extends SoundsService.SoundsListener {
    }
}
