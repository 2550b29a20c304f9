package timer;

/**
 * What a sleep timer tells its listeners. The timer calls the first three; each passes its event
 * on to the other name a listener may override for it.
 */
public interface SleepTimerEvents {

    default void onTimerUpdate(boolean running, int minutes, long endTimeMillis) {
        onTimerTick(running, minutes, endTimeMillis);
        onSleepTimerUpdate(running, minutes, endTimeMillis);
    }

    default void onVolumeChanged(float volume) {
        onSleepTimerFade(volume);
    }

    default void onTimerFinished() {
        onSleepTimerStopped();
    }

    default void onTimerTick(boolean running, int minutes, long endTimeMillis) {
    }

    default void onSleepTimerUpdate(boolean running, int minutes, long endTimeMillis) {
    }

    default void onSleepTimerFade(float volume) {
    }

    default void onSleepTimerStopped() {
    }
}
