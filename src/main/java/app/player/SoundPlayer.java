/*
 * Wraps the audio players of one sound and keeps their volume and pan in line with a setting.
 * Companion.create picks the subclass by repeat behavior, fills in the sound fields, attaches a
 * callback that forwards errors and pushes the setting to the players. The volume is the product
 * of the base volume, gain and fade gain, cut to a tenth while ducked and 0 while muted. Every
 * change to those inputs goes through applyVolumeChange, which pushes only noticeable changes. The
 * public play, pause, stop and release calls run the startPlayers, stopPlayers, pausePlayers and
 * destroyPlayers hooks respectively, and each sets the state after its hook.
 */
package app.player;

import app.audio.PlaybackState;
import app.audio.player.AudioPlayer;

import android.content.Context;
import android.net.Uri;

import ch.quavivel.relaxsounds.model.Sound;
import ch.quavivel.relaxsounds.model.SoundPackage;
import ch.quavivel.relaxsounds.model.SoundPackageSetting;
import ch.quavivel.relaxsounds.model.SoundSetting;

import app.util.OscillationUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

public abstract class SoundPlayer {

    public static final Companion Companion = new Companion();

    /**
     * The state values read by isPlaying and isFinished.
     */
    private static final int STATE_STOPPED = 0;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_FINISHED = 2;

    /**
     * Empty until a subclass constructor calls setPlayers, and empty again after destroyPlayers.
     */
    private List<AudioPlayer> players;
    private Sound sound;
    private Set<Integer> enabledSounds;
    private SoundSetting.RepeatBehavior repeatBehavior;
    private AudioPlayer.PlaybackCallback callback;
    private SoundSetting setting;
    private int state;
    private boolean ducked;
    private float baseVolume;
    /**
     * gain is set from outside, while fadeGain carries the oscillation gain and returns to 1 on
     * reset.
     */
    private float gain;
    private float fadeGain;
    /**
     * The volume last pushed to the players; it starts at 1, so the first change is measured
     * against full volume.
     */
    private float lastVolume;

    public SoundPlayer(SoundSetting setting) {
        this.players = kotlin.collections.CollectionsKt.emptyList();
        this.setting = setting;
        this.baseVolume = setting.getVolume();
        this.gain = 1f;
        this.fadeGain = 1f;
        this.lastVolume = 1f;
    }

    protected final void setPlayers(List<AudioPlayer> list) {
        this.players = list;
    }

    protected final List<AudioPlayer> getPlayers() {
        return players;
    }

    public final Sound getSound() {
        return sound;
    }

    /** The enabled sounds of a package when its player was made; null for other sounds. */
    public final Set<Integer> getEnabledSounds() {
        return enabledSounds;
    }

    /** The repeat behaviour the player was made for. */
    public final SoundSetting.RepeatBehavior getRepeatBehavior() {
        return repeatBehavior;
    }

    /** Passes errors of the players on to the error listener. */
    protected final AudioPlayer.PlaybackCallback getCallback() {
        return callback;
    }

    public final SoundSetting getSetting() {
        return setting;
    }

    /**
     * The new setting takes effect at once: its base volume and, when fixed, its direction go to
     * the players.
     */
    public final void setSetting(SoundSetting value) {
        setting = value;
        applySettingChanges();
    }

    public final boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public final boolean isFinished() {
        return state == STATE_FINISHED;
    }

    public final void play() {
        startPlayers();
        state = STATE_PLAYING;
    }

    public final void pause() {
        stopPlayers();
        state = STATE_STOPPED;
    }

    /**
     * Pauses rather than stops the players, yet marks the sound finished.
     */
    public final void stop() {
        pausePlayers();
        state = STATE_FINISHED;
    }

    /**
     * Leaves the player list empty, so the players cannot be used again after this.
     */
    public final void release() {
        destroyPlayers();
        state = STATE_STOPPED;
    }

    /** Runs the change and pushes the new volume to the players only if it moved noticeably. */
    private void applyVolumeChange(Runnable apply) {
        // Changes of 0.01 or less from the volume last pushed are not pushed: 0.50 to 0.505 leaves
        // the players as they are, and lastVolume stays the volume last pushed.
        float before = lastVolume;
        apply.run();
        float after = computeVolume();
        checkVolumeChange(before, after);
    }

    private void checkVolumeChange(float previous, float current) {
        double diff = Math.abs(current - previous);
        if (diff > 0.01) {
            updateVolume();
            // Updated only when a push happens, so many small steps that add up past 0.01 are
            // still pushed once their sum crosses it.
            lastVolume = current;
        }
    }

    /**
     * The base volume passes through the 0.01 check; the pan is set only when the direction is
     * fixed, and a random direction leaves each player's pan as it is.
     */
    protected void applySettingChanges() {
        setBaseVolume(setting.getVolume());
        if (!setting.getDirectionRandom()) {
            for (AudioPlayer player : players) {
                player.setPan(setting.getDirection());
            }
        }
    }

    protected void updateVolume() {
        // With random repeat and a min volume different from the max, no volume is pushed here;
        // when the volumes are null both sides are null and equal, so it is pushed. For example,
        // min 0.2 and max 0.8 skip the push, while min 0.5 and max 0.5 do not.
        boolean dynamicVolume = setting.getRepeatBehavior() == SoundSetting.RepeatBehavior.RANDOM &&
                !Intrinsics.areEqual(
                        setting.getVolumes() != null ? Float.valueOf(setting.getVolumes().getMin()) : null,
                        setting.getVolumes() != null ? Float.valueOf(setting.getVolumes().getMax()) : null
        );
        if (!dynamicVolume) {
            for (AudioPlayer player : players) {
                player.setVolume(computeVolume());
            }
        }
    }

    /**
     * For example, baseVolume 0.8, gain 0.5 and fadeGain 1 give 0.4, or 0.8 × 0.1 × 0.5 = 0.04
     * while ducked, and 0 while muted regardless of the rest.
     */
    protected final float computeVolume() {
        return (setting.getMuted()
                ? 0f
                : ducked
                    ? baseVolume * 0.1f * gain * fadeGain
                    : baseVolume * gain * fadeGain);
    }

    /**
     * Without an active oscillation the fade gain is left unchanged.
     */
    public final void applyOscillationGain() {
        if (OscillationUtils.hasActiveOscillation(setting)) {
            setFadeGain(OscillationUtils.oscillationGain(setting));
        }
    }

    private void setBaseVolume(float value) {
        applyVolumeChange(() -> baseVolume = value);
    }

    private void setFadeGain(float value) {
        applyVolumeChange(() -> fadeGain = value);
    }

    public final void resetFadeGain() {
        setFadeGain(1f);
    }

    /** Only a playing sound with an active oscillation needs the service's progress loop. */
    public final boolean needsProgressUpdates() {
        return isPlaying() && OscillationUtils.hasActiveOscillation(setting);
    }

    /**
     * Called from the progress loop; each call moves the fade gain to the current oscillation
     * gain.
     */
    public final void updateProgress() {
        applyOscillationGain();
    }

    /**
     * Returns the fade gain to 1 so the volume no longer carries the oscillation.
     */
    public final void resetProgress() {
        resetFadeGain();
    }

    public final void setDucked(boolean value) {
        applyVolumeChange(() -> ducked = value);
    }

    public final void setGain(float value) {
        applyVolumeChange(() -> gain = value);
    }

    protected void startPlayers() {
        for (AudioPlayer player : players) {
            player.start();
        }
    }

    protected void stopPlayers() {
        for (AudioPlayer player : players) {
            player.stop();
        }
    }

    /**
     * Each player is stopped before it is destroyed.
     */
    protected void destroyPlayers() {
        for (AudioPlayer player : players) {
            player.stop();
            player.destroy();
        }
        players = kotlin.collections.CollectionsKt.emptyList();
    }

    protected void pausePlayers() {
        for (AudioPlayer player : players) {
            player.pause();
        }
    }

    /**
     * Receives the sound's player along with the players' error wrapped in an Exception.
     */
    public interface ErrorListener {
        void onError(SoundPlayer player, Exception e);
    }

    public static final class Companion {
        private Companion() { }

        /**
         * Cross-fade repeat gets two overlapping players, random repeat (always for a package) the
         * player of random passes, loop the gapless playlist player. A package plays its enabled
         * sounds, and nothing while none is enabled. Errors of the players reach errorListener.
         */
        public SoundPlayer create(Context context, Sound sound, SoundSetting setting, ErrorListener errorListener) {
            // Without a setting, a copy of the sound's default is used, and it is bound to the
            // sound before it is read.
            SoundSetting soundSetting = setting != null ? setting : sound.getDefaultSettingCopy();
            soundSetting.init(sound);
            // For a package the setting is cast to SoundPackageSetting and its enabled indices
            // choose the package's sounds.
            Set<Integer> enabledSounds = sound instanceof SoundPackage ? ((SoundPackageSetting) soundSetting).getEnabledSounds() : null;
            List<Uri> uris = new ArrayList<>();
            if (sound instanceof SoundPackage && enabledSounds != null) {
                // Each enabled index adds the file uri of that sound in the package, in the set's
                // iteration order.
                for (int index : enabledSounds) {
                    uris.add(((SoundPackage) sound).getSound(index).getFileUri(context));
                }
            } else if (!(sound instanceof SoundPackage)) {
                uris.add(sound.getFileUri(context));
            }
            SoundSetting.RepeatBehavior repeatBehavior = soundSetting.getRepeatBehavior();
            SoundPlayer player = repeatBehavior == SoundSetting.RepeatBehavior.CROSS_FADE
                    ? new CrossFadeSoundPlayer(context, uris.get(0), soundSetting)
                    : repeatBehavior == SoundSetting.RepeatBehavior.RANDOM
                    ? new RandomSoundPlayer(context, uris, soundSetting)
                    : new SinglePlayerSound(context, uris.get(0), soundSetting);
            // These fields are filled after construction because the subclass constructors take
            // only the setting.
            player.sound = sound;
            player.enabledSounds = enabledSounds;
            player.repeatBehavior = repeatBehavior;
            // State changes are ignored, and only errors are passed on.
            player.callback = new AudioPlayer.PlaybackCallback() {
                @Override
                public void onStateChanged(PlaybackState state) {
                }

                @Override
                public void onError(Throwable throwable) {
                    errorListener.onError(player, new Exception(throwable));
                }
            };
            // Every player made by the subclass gets the same callback.
            for (AudioPlayer audioPlayer : player.players) {
                audioPlayer.setCallback(player.callback);
            }
            // The players take the setting's direction and volume from the start.
            player.applySettingChanges();
            return player;
        }
    }
}
