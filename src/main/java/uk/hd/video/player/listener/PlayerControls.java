package uk.hd.video.player.listener;

public interface PlayerControls {

    /**
     * Takes the same int percent unit as ProgressListener.onProgress.
     */
    void seekTo(int percent);

    void play();

    void pause();

    void stop();

    void next();

    void previous();
}
