/*
 * Runs volume ramps for audio players on one background thread. fadeIn and fadeOut wrap a player
 * in a task that ticks every 30 ms after a delay and record its future under a key made of the
 * player's identity hash and the fade's direction. Each tick sets the player's volume to the
 * supplied target volume times the fade's progress; once the fade is complete the task sets the
 * final volume, removes and cancels itself, and runs its end callback. cancelAll removes and
 * cancels both directions' fades of a player, and a fade cancelled this way never runs its
 * callback.
 */
package app.player;

import app.audio.player.AudioPlayer;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function0;

public final class VolumeFader {

    public static final VolumeFader INSTANCE = new VolumeFader();

    /**
     * A single thread runs all fade ticks one after another; the remove-on-cancel policy drops
     * cancelled tasks from the queue right away.
     */
    private static ScheduledThreadPoolExecutor executor;
    /**
     * Keys combine the player's identity hash with "in" or "out". Distinct players that are equal
     * still get separate entries. The fader thread and the callers share the map, so it is
     * synchronized.
     */
    private static final Map<String, java.util.concurrent.ScheduledFuture<?>> scheduledFades = Collections.synchronizedMap(new LinkedHashMap<>());

    static {
        executor = new ScheduledThreadPoolExecutor(1);
        executor.setRemoveOnCancelPolicy(true);
    }

    /**
     * Lets the static nested tasks reach the instance's cancelFade.
     */
    private static boolean cancelFor(VolumeFader fader, AudioPlayer player, FadeTask task) {
        return fader.cancelFade(player, task);
    }

    private VolumeFader() { }

    /**
     * Returns true only if a future was still registered under the key; a task uses this to decide
     * whether its end callback may run.
     */
    private boolean cancelFade(AudioPlayer player, FadeTask task) {
        String key = fadeKey(player, task);
        java.util.concurrent.ScheduledFuture<?> existing = scheduledFades.remove(key);
        if (existing != null) {
            existing.cancel(true);
        }
        return existing != null;
    }

    private void cancelFadeByKey(AudioPlayer player, String direction) {
        String key = buildKey(player, direction);
        java.util.concurrent.ScheduledFuture<?> existing = scheduledFades.remove(key);
        if (existing != null) {
            existing.cancel(true);
        }
    }

    private String fadeKey(AudioPlayer player, FadeTask task) {
        String direction = directionOf(task);
        return buildKey(player, direction);
    }

    private String buildKey(AudioPlayer player, String direction) {
        // An identity hash of 12345 with "in" gives the key "12345-in".
        return System.identityHashCode(player) + "-" + direction;
    }

    private String directionOf(FadeTask task) {
        if (task instanceof FadeInTask) {
            return "in";
        }
        if (task instanceof FadeOutTask) {
            return "out";
        }
        // Only the two task types exist, so this value is not reached by the fades scheduled here.
        return "unknown";
    }

    private void schedule(AudioPlayer player, long delayMs, FadeTask fadeTask) {
        // A zero or negative duration schedules nothing, so neither the ticks nor the end callback
        // ever run.
        if (fadeTask.getDuration() > 0L) {
            String key = fadeKey(player, fadeTask);
            // The task keeps ticking every 30 ms until it is cancelled, including by itself on
            // completion.
            java.util.concurrent.ScheduledFuture<?> future = executor.scheduleAtFixedRate(fadeTask, delayMs, 30L, TimeUnit.MILLISECONDS);
            scheduledFades.put(key, future);
        }
    }

    public void cancelAll(AudioPlayer player) {
        cancelFadeByKey(player, "in");
        cancelFadeByKey(player, "out");
    }

    public void fadeIn(AudioPlayer player, long delay, long duration, Function0 getCurrentVolume, Function0 onFadeIn) {
        schedule(player, delay, new FadeInTask(player, duration, getCurrentVolume, onFadeIn));
    }

    public void fadeOut(AudioPlayer player, long delay, long duration, Function0 getCurrentVolume, Function0 onFadeOut) {
        schedule(player, delay, new FadeOutTask(player, duration, getCurrentVolume, onFadeOut));
    }

    /**
     * The target volume is fetched on every tick, so volume changes made during a fade are
     * followed.
     */
    private static abstract class FadeTask implements Runnable {
        private final AudioPlayer player;
        private final long duration;
        private final Function0 getCurrentVolume;
        private final Function0 onFadeEnd;

        public FadeTask(AudioPlayer player, long duration, Function0 getCurrentVolume, Function0 onFadeEnd) {
            this.player = player;
            this.duration = duration;
            this.getCurrentVolume = getCurrentVolume;
            this.onFadeEnd = onFadeEnd;
        }

        public final long getDuration() {
            return duration;
        }

        public final AudioPlayer getPlayer() {
            return player;
        }

        public final Function0 getCurrentVolume() {
            return getCurrentVolume;
        }

        public abstract boolean isComplete();

        public abstract float getProgress();

        public abstract void onComplete();

        @Override
        public void run() {
            // The final volume is set first. The task is then removed and cancelled before the
            // callback runs, so a fade the callback schedules for the same player and direction is
            // not removed by this cancel. A fade already cancelled, as by a pause, runs no callback,
            // and a cancel waits while the callback runs.
            if (isComplete()) {
                onComplete();
                synchronized (scheduledFades) {
                    if (cancelFor(VolumeFader.INSTANCE, player, this)) {
                        onFadeEnd.invoke();
                    }
                }
            } else {
                // Progress is clamped to 0 to 1. In a 1500 fade-in at position 600 it is 0.4, and
                // with a target of 0.5 the volume becomes 0.2.
                float progress = Math.max(0f, Math.min(1f, getProgress()));
                float volume = ((Number) getCurrentVolume.invoke()).floatValue() * progress;
                player.setVolume(volume);
            }
        }
    }

    /**
     * Progress follows the faded player's own position, and the fade completes once that position
     * reaches the fade duration.
     */
    private static final class FadeInTask extends FadeTask {

        /**
         * False until the first tick, which starts the player and silences it before the ramp
         * begins.
         */
        private boolean started;

        public FadeInTask(AudioPlayer player, long duration, Function0 getCurrentVolume, Function0 onFadeEnd) {
            super(player, duration, getCurrentVolume, onFadeEnd);
        }

        @Override
        public float getProgress() {
            return (float) getPlayer().getCurrentPosition() / (float) getDuration();
        }

        @Override
        public boolean isComplete() {
            return getPlayer().getCurrentPosition() >= getDuration();
        }

        @Override
        public void onComplete() {
            getPlayer().setVolume(((Number) getCurrentVolume().invoke()).floatValue());
        }

        @Override
        public void run() {
            if (!started) {
                started = true;
                getPlayer().start();
                getPlayer().setVolume(0f);
            }
            super.run();
        }
    }

    private static final class FadeOutTask extends FadeTask {

        public FadeOutTask(AudioPlayer player, long duration, Function0 getCurrentVolume, Function0 onFadeEnd) {
            super(player, duration, getCurrentVolume, onFadeEnd);
        }

        @Override
        public float getProgress() {
            // Progress is the remaining play time over the fade duration. A 9000 clip at 8250 with
            // a 1500 fade gives 750 / 1500 = 0.5; above 1 it is clamped by run.
            return (float) (getPlayer().getDuration() - getPlayer().getCurrentPosition()) / (float) getDuration();
        }

        @Override
        public boolean isComplete() {
            // Completion depends on the player reporting ENDED, not on its position, so the ticks
            // continue at zero progress until it ends.
            return getPlayer().getState() == app.audio.PlaybackState.ENDED;
        }

        @Override
        public void onComplete() {
            getPlayer().setVolume(0f);
        }

    }
}
