/*
 * Plays a sound through one playlist player built for the uri; SoundPlayer's default start, stop,
 * pause and destroy steps act on that single player.
 */
package app.player;

import app.audio.player.PlaylistAudioPlayer;

import android.content.Context;
import android.net.Uri;

import ch.quavivel.relaxsounds.model.SoundSetting;

import java.util.List;

public final class SinglePlayerSound extends SoundPlayer {

    public SinglePlayerSound(Context context, Uri uri, SoundSetting setting) {
        super(setting);

        List players = kotlin.collections.CollectionsKt.listOf(
                new PlaylistAudioPlayer(context, uri)
        );

        setPlayers(players);
    }

}
