/*
 * Loops one sound by cross-fading between two players of the same uri. Starting plays the first
 * player and, through VolumeFader, schedules a fade-in of the other player and a fade-out of the
 * current one, timed to the current player's end. When the fade-out completes, the players swap
 * and the next pair of fades is scheduled, so playback keeps alternating. Stop, pause and destroy
 * each cancel the pending fades of both players before touching the players, so no fade tick
 * restarts or switches a halted player.
 */
package app.player;

import app.audio.player.AudioPlayer;
import app.audio.player.SingleAudioPlayer;

import android.content.Context;
import android.net.Uri;

import ch.quavivel.relaxsounds.model.SoundSetting;

import kotlin.Unit;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class CrossFadeSoundPlayer extends SoundPlayer {

    private AudioPlayer currentPlayer;

    public CrossFadeSoundPlayer(Context context, Uri uri, SoundSetting setting) {
        super(setting);
        List players = kotlin.collections.CollectionsKt.listOf(new SingleAudioPlayer[]{
                new SingleAudioPlayer(context, uri),
                new SingleAudioPlayer(context, uri)
        });
        setPlayers(players);
    }

    /**
     * Caps the fade at a third of the current clip: a crossFadeDuration of 4000 with a 9000 clip
     * gives min(4000, 3000) = 3000.
     */
    private int calculateFadeDuration() {
        int total = getSetting().getCrossFadeDuration();
        int third = (int) ((currentPlayer != null ? currentPlayer.getDuration() : 3L) / 3);
        return Math.min(total, third);
    }

    /**
     * Returns the second player while the first is current, and otherwise the first, including
     * when no player is current.
     */
    private AudioPlayer nextPlayer() {
        return Intrinsics.areEqual(currentPlayer, getPlayers().get(0)) ? getPlayers().get(1) : getPlayers().get(0);
    }

    private void switchPlayer() {
        currentPlayer = nextPlayer();
        scheduleFades();
    }

    private void scheduleFades() {
        AudioPlayer current = currentPlayer;
        if (current != null) {
            int fadeDuration = calculateFadeDuration();
            // Each half of the fade gets half the time; integer division turns a fade of 0 or 1
            // into 0, and VolumeFader schedules nothing for a zero duration, so then no switch
            // ever happens.
            long halfDuration = fadeDuration / 2;
            // Continuing the example at position 2000: 9000 - 2000 - 3000 = 4000 until the fade-in
            // starts, and the fade-out starts 1500 later and lasts 1500. It is clamped at 0 once
            // the fade window has begun.
            long timeTillFadeStart = Math.max(current.getDuration() - current.getCurrentPosition() - fadeDuration, 0L);
            VolumeFader fader = VolumeFader.INSTANCE;
            fader.fadeIn(nextPlayer(), timeTillFadeStart, halfDuration, this::computeVolume, () -> Unit.INSTANCE);
            // The switch runs only when this fade-out completes, which chains the loop from one
            // clip to the next.
            fader.fadeOut(current, timeTillFadeStart + halfDuration, halfDuration, this::computeVolume, () -> {
                switchPlayer();
                return Unit.INSTANCE;
            });
        }
    }

    private void cancelFades() {
        for (AudioPlayer player : getPlayers()) {
            VolumeFader.INSTANCE.cancelAll(player);
        }
    }

    @Override
    protected void startPlayers() {
        if (currentPlayer == null) {
            currentPlayer = getPlayers().get(0);
        }
        AudioPlayer current = currentPlayer;
        if (current != null) {
            current.start();
        }
        scheduleFades();
    }

    @Override
    protected void stopPlayers() {
        cancelFades();
        super.stopPlayers();
        // Cleared so the next start begins on the first player again; a pause keeps it, so
        // resuming restarts that same player and reschedules fades from its position.
        currentPlayer = null;
    }

    @Override
    protected void destroyPlayers() {
        cancelFades();
        super.destroyPlayers();
        currentPlayer = null;
    }

    @Override
    protected void pausePlayers() {
        cancelFades();
        super.pausePlayers();
    }
}
