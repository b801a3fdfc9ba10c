/*
 * Once its MediaPlayer finishes preparing, calls initMediaSession on the PlayerService it was
 * built with, without reading the prepared player.
 */
package uk.hd.video.player.Services;

import android.media.MediaPlayer;

final class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {
    private final PlayerService player;

    PlayerPreparedListener(PlayerService service) {
        this.player = service;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        this.player.initMediaSession();
    }
}
