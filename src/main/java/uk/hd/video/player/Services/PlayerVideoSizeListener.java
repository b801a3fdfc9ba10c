/*
 * Single shared listener that answers every MediaPlayer video size change by calling
 * PlayerService.noop(), without reading the player, width or height.
 */
package uk.hd.video.player.Services;

import android.media.MediaPlayer;

final class PlayerVideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
    static final MediaPlayer.OnVideoSizeChangedListener instance = new PlayerVideoSizeListener();

    private PlayerVideoSizeListener() {
    }

    @Override
    public final void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        PlayerService.noop();
    }
}
