/*
 * Runs as an Android bound service that keeps one player per sound in a shared map and plays them
 * together as a mix, moving to the foreground with a media-style notification while anything
 * plays. Clients reach it through ServiceBinder, and each change is posted on the handler to
 * registered SoundsListener callbacks, while a debounced save writes the current items to
 * preferences. Audio focus loss, the noisy-audio broadcast, the notification's stop action and the
 * sleep timer all lead to stopAllSounds, which stops players but keeps them, pauses the trial
 * window and leaves the foreground when idle. Sounds that are not ready are handed to
 * DownloadManager, whose completion callback starts their player. onCreate builds the handler,
 * download manager and preferences that every other method uses, so it has to run first.
 */
package ch.quavivel.relaxsounds.service;

import audio.AudioFocusHelper;

import app.preferences.AppPreferences;
import app.bus.EventBus;

import app.data.SoundRepositoryProvider;

import app.event.PremiumStateChanged;
import app.event.TrialStateChanged;

import ch.quavivel.relaxsounds.R;
import ch.quavivel.relaxsounds.model.Sound;
import ch.quavivel.relaxsounds.model.SoundDownloadable;
import ch.quavivel.relaxsounds.model.SoundItem;
import ch.quavivel.relaxsounds.model.SoundPackage;
import ch.quavivel.relaxsounds.model.SoundPackageSetting;
import ch.quavivel.relaxsounds.model.SoundSetting;
import ch.quavivel.relaxsounds.receiver.ControlReceiver;
import ch.quavivel.relaxsounds.ui.activity.MainActivity;
import ch.quavivel.sleeptimer.PaidSwitchingTimer;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.squareup.phrase.Phrase;

import kotlin.Unit;

import app.player.SoundPlayer;

import app.premium.PremiumManager;

import app.errors.ErrorReporter;

import timer.SleepTimerEvents;

import app.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class SoundsService extends Service implements AudioManager.OnAudioFocusChangeListener, DownloadManager.DownloadListener {

    private final IBinder binder = new ServiceBinder();

    /**
     * Map from each sound in the mix to its player. A sound stays in the map while stopped or
     * downloading, so presence means membership, not playback. Most access synchronizes on the map
     * itself.
     */
    private final HashMap<Sound, SoundPlayer> players = new HashMap<>();

    private PlaybackReporter playbackReporter;
    private PremiumManager premiumManager;

    private DownloadManager downloadManager;
    private Handler handler;
    private io.reactivex.disposables.Disposable subscription;

    private PaidSwitchingTimer sleepTimer;
    private AppPreferences preferences;

    /**
     * True between startForegroundService and stopForegroundService; playSound creates new players
     * only while it is true.
     */
    private boolean foreground;
    /**
     * Gain set by the sleep timer's volume callback, applied to every existing player in setVolume
     * and to each new one in createPlayer.
     */
    private float volume = 1f;

    /**
     * Null whenever the progress loop is off; isProgressRunning depends on that.
     */
    private Runnable progressRunnable;
    /**
     * Kept as fields so removeCallbacks can cancel the same instances that were posted.
     */
    private Runnable trialExpiryRunnable = this::checkTrialExpiry;
    private Runnable saveRunnable = this::saveSoundItems;

    private Set<SoundsListener> listeners = new HashSet<>();
    private BroadcastReceiver noisyAudioReceiver;

    private SleepTimerEvents sleepTimerListener = new SleepTimerListener();

    /**
     * Set once restoreSounds has rebuilt the saved mix; clients read it through the binder's
     * isRestored.
     */
    private boolean restored = false;
    private SoundPlayer.ErrorListener soundErrorListener = new SoundErrorListener();
    private final AudioFocusHelper audioFocus = new AudioFocusHelper();

    public SoundsService() {
    }

    /**
     * Listeners live in a HashSet, so adding the same listener twice keeps one entry and it is
     * notified once.
     */
    private void addListener(final SoundsListener listener) {
        listeners.add(listener);
    }

    private void removeListener(final SoundsListener listener) {
        listeners.remove(listener);
    }

    /**
     * Stops the whole mix first, so the reporter sees one stop of it, then removes each sound.
     * Iterates over a copy because stopSound removes entries from the map.
     */
    private void stopAllAndRelease() {
        stopAllSounds();
        synchronized (players) {
            for (Sound sound : new ArrayList<>(players.keySet())) {
                stopSound(sound);
            }
        }
        // After every player is gone, listeners get onPlayersChanged, which reaches
        // onSoundsCleared in the default chain.
        notifyListenersPlayersChanged();
    }

    /**
     * Stops the mix but keeps every player in the map, so restartPlayers can resume the same
     * sounds later.
     */
    private void stopAllFromNoisy() {
        stopAllSounds();
    }

    /**
     * Turns the 100 ms progress loop on when at least one player needs progress updates and off
     * when none does. It acts only when the wanted state differs from isProgressRunning, so
     * repeated calls never restart a running loop.
     */
    private void updatePlayingState() {
        boolean isPlaying = false;
        synchronized (players) {
            for (SoundPlayer player : players.values()) {
                if (player.needsProgressUpdates()) {
                    isPlaying = true;
                    break;
                }
            }
        }
        if (isPlaying != isProgressRunning()) {
            if (isPlaying) {
                startProgressUpdates();
            } else {
                stopProgressUpdates();
            }
        }
    }

    private boolean isProgressRunning() {
        return progressRunnable != null;
    }

    /**
     * Resets progress on every player before cancelling the loop, so no player is left showing a
     * stale position.
     */
    private void stopProgressUpdates() {
        if (progressRunnable != null) {
            synchronized (players) {
                for (SoundPlayer player : players.values()) {
                    player.resetProgress();
                }
            }
            handler.removeCallbacks(progressRunnable);
            progressRunnable = null;
        }
    }

    /**
     * Calls stopProgressUpdates first so at most one loop is ever posted. run() is called directly
     * so the first update happens at once, and the runnable then re-posts itself every 100 ms
     * until stopProgressUpdates removes it.
     */
    private void startProgressUpdates() {
        stopProgressUpdates();
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                synchronized (players) {
                    for (SoundPlayer player : players.values()) {
                        player.updateProgress();
                    }
                }
                handler.postDelayed(this, 100);
            }
        };
        progressRunnable.run();
    }

    /**
     * DownloadManager reports a finished download here. The player was created by playSound or
     * restartPlayers before the download began, so if the sound is still in the mix it starts now;
     * for example, playing a sound not yet on disk creates its player, starts the download, and
     * plays on this callback.
     */
    @Override
    public void onComplete(final Sound sound) {
        if (players.containsKey(sound)) {
            final SoundPlayer soundPlayer = players.get(sound);
            soundPlayer.play();
            notifyListenersSoundState(sound, 1);
            notifyStateChanged();
        }
    }

    /**
     * Progress is forwarded as an update (state 1) only while the download runs and the sound is
     * still in the mix; the listener's item reads the progress from downloadManager when it is
     * built.
     */
    @Override
    public void onProgress(Sound sound, float value) {
        if (downloadManager.isDownloading(sound) && players.containsKey(sound)) {
            notifyListenersSoundState(sound, 1);
        }
    }

    /**
     * A failed download drops the sound from the mix after a toast, which may also stop the
     * foreground service if nothing else plays.
     */
    @Override
    public void onError(Sound sound) {
        showErrorToast(R.string.error_downloading_sound_failed);
        stopSound(sound);
    }

    /**
     * Unducks players before giving up focus so they are not left at the lowered level for the
     * next session.
     */
    private void releaseAudioFocus() {
        if (audioFocus.isDucked()) {
            unduckAllPlayers();
        }
        audioFocus.abandonFocus(this, this);
    }

    /**
     * Permanent and transient loss both stop the mix while keeping the players. Can-duck lowers
     * each player before the helper records the duck. Gain is handed to the helper, which reports
     * a boolean to onAudioFocusRegained.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                audioFocus.onFocusGain(value -> onAudioFocusRegained(value));
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                audioFocus.onFocusLoss();
                stopAllSounds();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                audioFocus.onFocusLossTransient();
                stopAllSounds();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                duckAllPlayers();
                audioFocus.onFocusLossTransientCanDuck();
                break;
        }
    }

    /**
     * Returns Unit because the helper takes a Kotlin function. Players are unducked only when
     * granted is true, but a stopped mix is restarted either way.
     */
    private Unit onAudioFocusRegained(boolean granted) {
        if (granted) {
            unduckAllPlayers();
        }
        if (!isPlaying()) {
            restartPlayers();
        }
        return Unit.INSTANCE;
    }

    private void duckAllPlayers() {
        synchronized (players) {
            for (SoundPlayer player : players.values()) {
                player.setDucked(true);
            }
        }
    }

    private void unduckAllPlayers() {
        synchronized (players) {
            for (SoundPlayer player : players.values()) {
                player.setDucked(false);
            }
        }
    }

    /**
     * Exposes the service's private operations to bound clients by plain delegation; each call
     * runs the same code path as the service itself.
     */
    public class ServiceBinder extends Binder {

        public void stopSound(Sound sound) {
            SoundsService.this.stopSound(sound);
        }

        /**
         * Builds a fresh map under the players lock, with a SoundItem per sound made by
         * toSoundItem, including download state.
         */
        public HashMap<Sound, SoundItem> getSoundItemMap() {
            synchronized (players) {
                HashMap<Sound, SoundItem> map = new HashMap<>(players.size());
                for (Sound sound : players.keySet()) {
                    map.put(sound, toSoundItem(sound));
                }
                return map;
            }
        }


        public void setSoundMuted(Sound sound, boolean muted) {
            SoundsService.this.setSoundMuted(sound, muted);
        }

        public void setSoundVolume(Sound sound, float volume) {
            SoundsService.this.setSoundVolume(sound, volume);
        }

        public void playSound(Sound sound, SoundSetting soundSetting) {
            SoundsService.this.playSound(sound, soundSetting);
        }

        public void applySoundSetting(Sound sound, SoundSetting soundSetting) {
            SoundsService.this.applySoundSetting(sound, soundSetting);
        }

        public void stopAllSounds() {
            SoundsService.this.stopAllSounds();
        }

        public boolean isPlaying() {
            return SoundsService.this.isPlaying();
        }

        public void addListener(SoundsListener listener) {
            SoundsService.this.addListener(listener);
        }

        public void removeListener(SoundsListener listener) {
            SoundsService.this.removeListener(listener);
        }

        public boolean isRestored() {
            return restored;
        }

        public void stopAllAndRelease() {
            SoundsService.this.stopAllAndRelease();
        }

        public void restartPlayers() {
            SoundsService.this.restartPlayers();
        }
    }

    /**
     * Sounds without a player are ignored. A package whose enabled sounds changed, or a sound whose
     * repeat behaviour changed, gets a new player, playing if the old one was, so a switched-off
     * sound stops.
     */
    private void applySoundSetting(Sound sound, SoundSetting soundSetting) {
        if (players.containsKey(sound)) {
            SoundPlayer player = players.get(sound);
            // The && binds tighter than ||, so the player is rebuilt when a package's enabled
            // sounds differ or when the repeat behaviour differs for any sound. For packages the
            // setting is cast to SoundPackageSetting, so package sounds must receive package
            // settings.
            if (sound instanceof SoundPackage && !Objects.equals(player.getEnabledSounds(), ((SoundPackageSetting) soundSetting).getEnabledSounds())
                    || player.getRepeatBehavior() != soundSetting.getRepeatBehavior()) {
                // Playing state is read before release, because the released player can no longer
                // report it.
                boolean playing = player.isPlaying();
                player.release();
                // createPlayer replaces the map entry, so later lookups find the new player.
                player = createPlayer(sound, soundSetting);
                if (playing) {
                    player.play();
                }
            }
            player.setSetting(soundSetting);
            notifyListenersSoundState(sound, 1);
            updatePlayingState();
            notifyStateChanged();
        }
    }

    /**
     * Stores the level first so players created afterwards get the same gain.
     */
    private void setVolume(float volume) {
        this.volume = volume;
        synchronized (players) {
            for (SoundPlayer player : players.values()) {
                player.setGain(this.volume);
            }
        }
    }

    /**
     * Changes the volume on the player's own setting object and re-applies it; the repeat
     * behaviour is unchanged, so for a single sound this updates in place and then notifies and
     * saves.
     */
    private void setSoundVolume(Sound sound, float volume) {
        if (players.containsKey(sound)) {
            SoundPlayer player = players.get(sound);
            SoundSetting setting = player.getSetting();
            setting.setVolume(volume);
            applySoundSetting(sound, setting);
        }
    }

    /**
     * Unmuting a premium sound without premium starts a new trial window; muting leaves any
     * pending expiry alone.
     */
    private void setSoundMuted(Sound sound, boolean muted) {
        if (players.containsKey(sound)) {
            SoundPlayer player = players.get(sound);
            SoundSetting setting = player.getSetting();
            setting.setMuted(muted);
            applySoundSetting(sound, setting);
            if (!muted) {
                scheduleTrialExpiry(sound);
            }
        }
    }

    /**
     * Ends the trial window: the stored end time becomes 0, the pending expiry is cancelled and a
     * TrialStateChanged event is posted. stopAllSounds and a PremiumStateChanged event both call
     * it.
     */
    private void pauseTrialTimer() {
        preferences.setPremiumTrialEnd(0);
        handler.removeCallbacks(trialExpiryRunnable);
        EventBus.getInstance().post(new TrialStateChanged());
    }

    /**
     * Only premium sounds without premium open a window. Removing before posting keeps a single
     * pending expiry, so each call restarts the full 1000 * 60 * 2 = 120000 ms; for example, at
     * time 1,000,000 the stored end is 1,120,000.
     */
    private void scheduleTrialExpiry(Sound sound) {
        if (sound.getPremium() && !preferences.hasPremium()) {
            handler.removeCallbacks(trialExpiryRunnable);
            handler.postDelayed(trialExpiryRunnable, 1000 * 60 * 2);
            long slotUntil = System.currentTimeMillis() + (1000 * 60 * 2);
            preferences.setPremiumTrialEnd(slotUntil);
            EventBus.getInstance().post(new TrialStateChanged());
        }
    }

    /**
     * When the window ends, each premium sound still in the mix is muted if premium is still
     * absent. Muting goes through setSoundMuted with true, which does not schedule another expiry.
     */
    private void checkTrialExpiry() {
        synchronized (players) {
            for (Sound sound : new ArrayList<>(players.keySet())) {
                if (sound.getPremium() && !preferences.hasPremium()) {
                    setSoundMuted(sound, true);
                }
            }
        }
    }

    private void applyDefaultSetting(SoundPlayer player, Sound sound) {
        player.setSetting(sound.getDefaultSettingCopy());
    }

    /**
     * A downloadable sound counts as ready only once its download has also finished, so a partial
     * file is not played.
     */
    private boolean isSoundReady(Sound sound) {
        if (sound instanceof SoundDownloadable) {
            return sound.isReady(this) && !downloadManager.isDownloading(sound);
        } else {
            return sound.isReady(this);
        }
    }

    /**
     * Builds a list of items for every sound in the mix; saveSoundItems persists this list.
     */
    List<SoundItem> getSoundItems() {
        synchronized (players) {
            List<SoundItem> soundItems = new ArrayList<>(players.size());
            Set<Sound> sounds = players.keySet();
            for (Sound sound : sounds) {
                soundItems.add(toSoundItem(sound));
            }
            return soundItems;
        }
    }

    /**
     * Uses the player's setting when a player exists, otherwise a copy of the sound's default.
     * Notifications are built later on the handler, so a removal notice (state 3) finds no player
     * and reports the default setting. Download state and progress come from downloadManager at
     * build time.
     */
    private SoundItem toSoundItem(Sound sound) {
        SoundPlayer soundPlayer = players.get(sound);
        SoundSetting setting;
        if (soundPlayer != null) {
            setting = soundPlayer.getSetting();
        } else {
            setting = sound.getDefaultSettingCopy();
        }
        setting.init(sound);
        SoundItem soundItem = new SoundItem(sound, setting);
        soundItem.getState().setDownloading(downloadManager.isDownloading(sound));
        soundItem.getState().setDownloadProgress(downloadManager.getDownloadProgress(sound));
        return soundItem;
    }

    /**
     * Cancels a running download before removing the player, so completion cannot restart a
     * removed sound; onComplete also checks the map. If nothing else plays, the whole mix is
     * stopped, which pauses the trial window and leaves the foreground.
     */
    private void stopSound(Sound sound) {
        if (players.containsKey(sound)) {
            if (downloadManager.isDownloading(sound)) {
                downloadManager.cancelDownload(sound);
            }
            synchronized (players) {
                SoundPlayer player = players.remove(sound);
                if (player != null) {
                    player.release();
                }
            }
            notifyListenersSoundState(sound, 3);
        }
        if (!isPlaying()) {
            stopAllSounds();
        }
        notifyStateChanged();
        updatePlayingState();
        stopIfIdle();
    }

    /**
     * Leaves the foreground only when no player is playing and the service is in the foreground.
     */
    private void stopIfIdle() {
        if (!isPlaying()) {
            if (foreground) {
                stopForegroundService();
            }
        }
    }

    /**
     * True as soon as any player reports playing; an empty map gives false.
     */
    boolean isPlaying() {
        synchronized (players) {
            for (SoundPlayer player : players.values()) {
                if (player.isPlaying()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Releases focus, removes the notification and clears foreground. A save still pending from
     * scheduleSave is cancelled here.
     */
    private void stopForegroundService() {
        releaseAudioFocus();
        stopForeground(true);
        foreground = false;
        handler.removeCallbacks(saveRunnable);
        playbackReporter.onForegroundStopped();
    }

    /**
     * Stops each player but keeps it in the map, then notifies, turns off progress updates, ends
     * the trial window and leaves the foreground if idle.
     */
    private void stopAllSounds() {
        synchronized (players) {
            for (Map.Entry<Sound, SoundPlayer> entry : players.entrySet()) {
                entry.getValue().stop();
            }
        }
        notifyListenersStopped();
        updatePlayingState();
        pauseTrialTimer();
        stopIfIdle();
    }

    private void notifyListenersStopped() {
        // Each listener callback is posted to the handler rather than called directly, so it runs
        // later on the handler's thread.
        CollectionUtils.forEachIn(listeners, listener -> notifyListenerStopped((SoundsListener) listener));
    }

    private void notifyListenersPlayersChanged() {
        CollectionUtils.forEachIn(listeners, listener -> notifyListenerPlayersChanged((SoundsListener) listener));
    }

    /**
     * Posts onStarted to every listener.
     */
    private void notifyListenersStarted() {
        CollectionUtils.forEachIn(listeners, listener -> notifyListenerStarted((SoundsListener) listener));
    }

    // state: 1 = sound updated, 2 = sound added, 3 = sound removed
    private void notifyListenersSoundState(final Sound sound, final int state) {
        // The runnable builds the SoundItem when it runs, not now, so listeners see the state at
        // delivery time.
        for (final SoundsListener listener : listeners) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyListenerSoundItem(listener, sound, state);
                }
            });
        }
    }

    private void notifyListenersLoaded() {
        CollectionUtils.forEachIn(listeners, listener -> notifyListenerLoaded((SoundsListener) listener));
    }

    private void notifyListenerStarted(final SoundsListener listener) {
        handler.post(listener::onStarted);
    }

    private void notifyListenerPlayersChanged(final SoundsListener listener) {
        handler.post(listener::onPlayersChanged);
    }

    private void notifyListenerStopped(final SoundsListener listener) {
        handler.post(listener::onStopped);
    }

    private void notifyListenerSoundItem(final SoundsListener listener, Sound sound, int state) {
        SoundItem soundItem = toSoundItem(sound);
        listener.onSoundState(soundItem, state);
    }

    private void notifyListenerLoaded(final SoundsListener listener) {
        handler.post(listener::onLoaded);
    }

    /**
     * Enters the foreground only if not already there and focus is granted; when focus is refused
     * foreground stays false, and playSound then adds no player.
     */
    private void enterForeground() {
        if (!foreground) {
            if (requestAudioFocus()) {
                startForegroundService();
            }
        }
    }

    /**
     * Enters the foreground, resumes a stopped mix, then adds the sound. A new sound that is ready
     * plays at once, falling back to its default setting when none is given; one that is not ready
     * starts a download and plays from onComplete. A sound already in the mix just receives the
     * given setting. The trial check runs even when foreground could not be entered.
     */
    private void playSound(final Sound sound, SoundSetting setting) {
        enterForeground();
        if (!isPlaying()) {
            restartPlayers();
        }
        if (foreground) {
            if (!players.containsKey(sound)) {
                SoundPlayer player = createPlayer(sound, setting);
                if (isSoundReady(sound)) {
                    if (setting == null) {
                        applyDefaultSetting(player, sound);
                    }
                    player.play();
                } else if (sound instanceof SoundDownloadable) {
                    downloadManager.download((SoundDownloadable) sound);
                } else {
                    // A sound that is neither ready nor downloadable cannot be played in any way,
                    // so this throws instead of keeping a silent player.
                    throw new IllegalStateException("Sound not ready but not downloadable..");
                }
                notifyListenersSoundState(sound, 2);
            } else {
                SoundPlayer player = players.get(sound);
                player.setSetting(setting);
            }
        }
        scheduleTrialExpiry(sound);
        updatePlayingState();
        notifyStateChanged();
    }

    private void startForegroundService() {
        // The notification id 1337 is fixed, so every foreground start replaces the same
        // notification.
        startForeground(1337, buildNotification());
        foreground = true;
        SoundRepositoryProvider.getRepository().onPlaybackStarted();
        playbackReporter.onForegroundStarted();
    }

    /**
     * Writes every item in the mix through a new AppPreferences instance.
     */
    private void saveSoundItems() {
        new AppPreferences(this).saveSoundItems(getSoundItems());
    }

    /**
     * Debounces saves: each call cancels the pending save and posts it 100 ms later, so a burst of
     * changes within 100 ms writes once.
     */
    private void scheduleSave() {
        handler.removeCallbacks(saveRunnable);
        handler.postDelayed(saveRunnable, 100);
    }

    /**
     * Every state change schedules a save, but the playback reporter hears of it only while
     * something plays.
     */
    private void notifyStateChanged() {
        scheduleSave();
        if (isPlaying()) {
            playbackReporter.onPlaybackChanged();
        }
    }

    /**
     * The action targets this service with the given action string under request code 1, so
     * tapping it arrives in onStartCommand.
     */
    private NotificationCompat.Action buildNotificationAction(int icon, String title, String action) {
        Intent intent = new Intent(getApplicationContext(), this.getClass());
        intent.setAction(action);

        PendingIntent pendingIntent = PendingIntent.getService(this.getApplicationContext(), 1,
                intent, PendingIntent.FLAG_IMMUTABLE);

        return new NotificationCompat.Action.Builder(icon, title, pendingIntent).build();
    }

    /**
     * The content intent opens MainActivity as from the launcher; the media style's cancel button
     * and the stop action both deliver ACTION_STOP_ALL to onStartCommand.
     */
    private Notification buildNotification() {
        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(getApplicationContext(), MainActivity.class);

        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        resultIntent.setAction(Intent.ACTION_MAIN);
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String notificationsTitle = getString(R.string.fragment_currently_playing_playing_relaxing_sounds);
        Intent stopClickIntent = new Intent(getApplicationContext(), this.getClass());
        stopClickIntent.setAction(ControlReceiver.ACTION_STOP_ALL);

        PendingIntent stopClickPendingIntent = PendingIntent.getService(getApplicationContext(), 1, stopClickIntent, PendingIntent.FLAG_IMMUTABLE);

        // The channel id must match the playing channel made in createNotificationChannels.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getString(R.string.notification_channel_playing_id))
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_stat_notification_large))
                .setSmallIcon(R.drawable.ic_stat_notification)
                .setColor(ContextCompat.getColor(this, R.color.splash_background))
                .setColorized(true)
                .setTicker(notificationsTitle)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(notificationsTitle)
                .setContentIntent(resultPendingIntent)
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setShowActionsInCompactView(0)
                        .setShowCancelButton(true)
                        .setCancelButtonIntent(stopClickPendingIntent)
                )
                .setOngoing(true);

        NotificationCompat.Action stopAction = buildNotificationAction(R.drawable.ic_media_stop, getString(R.string.action_stop), ControlReceiver.ACTION_STOP_ALL);
        builder.addAction(stopAction);

        return builder.build();
    }

    /**
     * The playing notification's channel, and the channel of the news notifications.
     */
    public static void createNotificationChannels(Context context) {
        // The playing channel uses low importance and the news channel default importance.
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        notificationManagerCompat.createNotificationChannel(new NotificationChannelCompat.Builder(
                context.getString(R.string.notification_channel_playing_id), NotificationManagerCompat.IMPORTANCE_LOW)
                .setName(context.getString(R.string.notification_channel_playing_name))
                .setDescription(context.getString(R.string.notification_channel_playing_description))
                .build());
        notificationManagerCompat.createNotificationChannel(new NotificationChannelCompat.Builder(
                context.getString(R.string.notification_channel_news_id), NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName(context.getString(R.string.notification_channel_news_name))
                .build());
    }

    /**
     * The result decides whether enterForeground goes on to start the foreground service.
     */
    private boolean requestAudioFocus() {
        return audioFocus.requestFocus(this, this, handler);
    }

    /**
     * Rebuilds a player for each saved item without playing it, then marks the service restored
     * and sends onLoaded to listeners.
     */
    private void restoreSounds(List<SoundItem> soundItems) {
        for (SoundItem soundItem : soundItems) {
            createPlayer(soundItem.getSound(), soundItem.getSetting());
        }
        restored = true;
        notifyListenersLoaded();
    }

    /**
     * Applies the service volume to the new player and puts it in the map, replacing any earlier
     * player for the sound without releasing it; applySoundSetting releases the old one first.
     */
    private SoundPlayer createPlayer(Sound sound, SoundSetting setting) {
        SoundPlayer player = SoundPlayer.Companion.create(this, sound, setting, soundErrorListener);
        player.setGain(volume);
        synchronized (players) {
            players.put(sound, player);
        }
        return player;
    }

    private void showErrorToast(int text) {
        showToast(getString(text));
    }

    /**
     * Toasts are posted to the handler so they are shown from its thread.
     */
    private void showToast(final CharSequence s) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                makeToast(s);
            }
        });
    }

    private void makeToast(CharSequence s) {
        Toast.makeText(SoundsService.this, s, Toast.LENGTH_SHORT).show();
    }

    /**
     * Plays each ready player and starts a download for the others, casting them to
     * SoundDownloadable, and reopens the trial window for premium sounds. The foreground is
     * entered only if something actually plays; listeners get onStarted either way.
     */
    private void restartPlayers() {
        synchronized (players) {
            for (SoundPlayer player : players.values()) {
                Sound sound = player.getSound();
                if (isSoundReady(sound)) {
                    player.play();
                } else {
                    downloadManager.download((SoundDownloadable) sound);
                }
                scheduleTrialExpiry(player.getSound());
            }
        }
        if (isPlaying()) {
            enterForeground();
        }
        notifyListenersStarted();
        updatePlayingState();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client binds to the same binder instance.
        return binder;
    }

    /**
     * The handler is created first because the playback reporter, notifications and loops all post
     * to it. Saved items load asynchronously and restoreSounds runs when they arrive, so restored
     * is false until then. The bus subscription and noisy-audio receiver are undone in onDestroy.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
        downloadManager = new DownloadManager(this, this);
        sleepTimer = PaidSwitchingTimer.getInstance(this);
        sleepTimer.addListener(this, sleepTimerListener);
        preferences = new AppPreferences(this);
        premiumManager = new PremiumManager(this);
        playbackReporter = new PlaybackReporter(this, handler, premiumManager, preferences);
        new AppPreferences(this).loadSoundItems()
                .subscribe(value -> restoreSounds(value));
        subscription = EventBus.getInstance().toObservable().subscribe(o -> onBusEvent(o));
        noisyAudioReceiver = new NoisyAudioReceiver();
        registerReceiver(noisyAudioReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
    }

    /**
     * Any premium change ends the running trial window.
     */
    private void onBusEvent(Object o) {
        if (o instanceof PremiumStateChanged) {
            pauseTrialTimer();
        }
    }

    /**
     * Handles the notification's stop action; a null intent is tolerated and simply ignored.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (action != null && action.equals(ControlReceiver.ACTION_STOP_ALL)) {
            stopAllFromNoisy();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Saves the mix while the players still exist, then releases them and detaches from the sleep
     * timer and the event bus.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(noisyAudioReceiver);
        saveSoundItems();
        // The players and the progress loop end with the service; the saved items stay.
        stopProgressUpdates();
        synchronized (players) {
            for (SoundPlayer player : players.values()) {
                player.release();
            }
        }
        sleepTimer.removeListener(this, sleepTimerListener);
        subscription.dispose();
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }


    /**
     * Stops the mix when the system reports audio becoming noisy; players are kept so the mix can
     * be resumed.
     */
    private class NoisyAudioReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                stopAllFromNoisy();
            }
        }
    }

    /**
     * One set of callbacks for the service, the connection and every client. The service and the
     * connection call the first six and onServiceDisconnected; each of the six passes its event on
     * to the names the clients override.
     */
    public interface SoundsListener {
        /** The saved mix is restored. */
        default void onLoaded() {
            onRestored();
        }

        /** Connected to the service, whose mix is restored. */
        default void onRestored() {
            onServiceReady();
            onServiceConnected();
            onServiceBound();
            onSoundsLoaded();
            onVolumesChanged();
        }

        /** Playback started or resumed. */
        default void onStarted() {
            onPlaybackStarted();
            onPlaybackStateChanged();
            onServiceReady();
        }

        /** Every sound stopped; their players are kept. */
        default void onStopped() {
            onPlaybackStopped();
            onPlayerStopped();
            onPlaybackStateChanged();
            onSoundsChanged();
        }

        /** Every sound was removed. */
        default void onPlayersChanged() {
            onSoundsCleared();
            onSoundsChanged();
            onVolumesChanged();
        }

        /** state: 1 = sound updated, 2 = sound added, 3 = sound removed */
        default void onSoundState(SoundItem soundItem, int state) {
            onSoundChanged(soundItem, state);
            onSoundItemChanged(soundItem, state);
            onPlaybackUpdated();
            onVolumesChanged();
        }

        /**
         * Empty hooks for clients to override. onServiceReady is reached from both onRestored and
         * onStarted, so an override runs on each; the defaults never call onServiceDisconnected.
         */
        default void onServiceReady() {
        }

        default void onServiceConnected() {
        }

        default void onServiceBound() {
        }

        default void onServiceDisconnected() {
        }

        default void onSoundsLoaded() {
        }

        default void onSoundsChanged() {
        }

        default void onSoundsCleared() {
        }

        default void onPlaybackStarted() {
        }

        default void onPlaybackStopped() {
        }

        default void onPlaybackUpdated() {
        }

        default void onPlaybackStateChanged() {
        }

        default void onPlayerStopped() {
        }

        default void onVolumesChanged() {
        }

        default void onSoundChanged(SoundItem soundItem, int changeType) {
        }

        default void onSoundItemChanged(SoundItem soundItem, int changeType) {
        }
    }

    /**
     * Ties the sleep timer to playback: the end stops the mix and tells the premium manager,
     * volume updates set the gain on every player, and timer updates are ignored.
     */
    private class SleepTimerListener implements SleepTimerEvents {
        @Override
        public void onTimerFinished() {
            stopAllSounds();
            premiumManager.onSleepTimerFinished();
        }

        @Override
        public void onVolumeChanged(float volumeProgress) {
            setVolume(volumeProgress);
        }

        @Override
        public void onTimerUpdate(boolean running, int minutes, long endTimeMillis) {

        }
    }

    /**
     * Wraps a player failure with the sound id so ErrorReporter receives both.
     */
    public static class SoundServiceException extends Exception {
        public SoundServiceException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }
    }

    /**
     * On a playback error the sound leaves the mix, its local file is deleted, a toast names the
     * sound through the "sound" key, and the failure is reported.
     */
    private class SoundErrorListener implements SoundPlayer.ErrorListener {
        @Override
        public void onError(SoundPlayer player, Exception e) {
            Sound sound = player.getSound();
            stopSound(sound);
            sound.deleteLocal(SoundsService.this);
            showToast(Phrase.from(SoundsService.this, R.string.error_sound_play_failed).put("sound", sound.getName()).format());
            ErrorReporter.report(new SoundServiceException("Could not start sound: " + sound.getId(), e));
        }
    }

}
