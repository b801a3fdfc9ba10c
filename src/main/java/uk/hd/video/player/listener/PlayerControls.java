/*
 * Playback commands a player view sends to its host, covering seeking, skipping and opening the
 * queue.
 */
package uk.hd.video.player.listener;

public interface PlayerControls {

    /**
     * Takes a position in milliseconds.
     */
    void seekTo(int position);

    void playNext();

    void playPrevious();

    void rewind();

    void fastForward();

    void showMediaQueue();
}
