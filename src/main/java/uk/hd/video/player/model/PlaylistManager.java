/*
 * Process-wide holder of the current play queue and the index of the item playing in it.
 */
package uk.hd.video.player.model;

import java.util.List;

public final class PlaylistManager{

    private static PlaylistManager instance;

    private int index;

    private List<MediaItem> items;

    private PlaylistManager(){}

    public static PlaylistManager getInstance(){
        if(instance == null)
            instance = new PlaylistManager();

        return instance;
    }

    /**
     * After release, the next getInstance builds a fresh object with index 0 and no items.
     */
    public static void release(){
        if(instance != null)
            instance = null;
    }

    public final int getIndex() {
        return index;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    /**
     * Writes through the static instance, so getInstance must have run since the last release. The
     * list is kept by reference, not copied.
     */
    public static void setItems(List<MediaItem> items) {
        instance.items = items;
    }

    public final List<MediaItem> getItems() {
        return items;
    }
}
