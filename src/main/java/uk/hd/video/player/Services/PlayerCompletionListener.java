/*
 * Passes each MediaPlayer completion event to the PlayerService it was built with by calling its
 * onTrackCompleted, ignoring which player fired.
 */
package uk.hd.video.player.Services;

import android.media.MediaPlayer;

final class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {
    private final PlayerService player;

    PlayerCompletionListener(PlayerService service) {
        this.player = service;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        this.player.onTrackCompleted();
    }
}
