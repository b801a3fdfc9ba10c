package uk.hd.video.player.listener;

/**
 * Receives the id of the player menu item that was picked.
 */
public interface ProgressListener {

    void onMenuItemClick(int itemId);
}
