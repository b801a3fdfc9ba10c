package uk.hd.video.player.listener;

/**
 * Progress is reported as an int named percent; the interface fixes no range for it.
 */
public interface ProgressListener {

    void onProgress(int percent);
}
