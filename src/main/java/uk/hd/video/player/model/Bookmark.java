package uk.hd.video.player.model;

import java.io.Serializable;

/**
 * Equality comes from MediaItem, so two bookmarks match only when their keys match.
 */
public final class Bookmark extends MediaItem implements Serializable{

    private String label;

    private String note;

    /**
     * Kept apart from MediaItem's lastPosition; this class reads and writes neither in place of
     * the other.
     */
    private long position;

    public Bookmark(){
        // media type 2: bookmark
        super(2);
    }

    public final String getLabel() {
        return label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final String getNote() {
        return note;
    }

    public final void setNote(String note) {
        this.note = note;
    }

    public final long getPosition() {
        return position;
    }

    public final void setPosition(long position) {
        this.position = position;
    }
}
