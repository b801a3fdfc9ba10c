/*
 * Single shared MediaPlayer error listener whose answer comes only from
 * PlayerService.isErrorHandled(), and it ignores the what and extra codes.
 */
package uk.hd.video.player.Services;

import android.media.MediaPlayer;

final class PlayerErrorListener implements MediaPlayer.OnErrorListener {
    static final MediaPlayer.OnErrorListener instance = new PlayerErrorListener();

    private PlayerErrorListener() {
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Returning false lets MediaPlayer go on to call its completion listener after the error.
        return PlayerService.isErrorHandled();
    }
}
