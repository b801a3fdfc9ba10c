package uk.hd.video.player.model;

import java.io.Serializable;

/**
 * Equality uses id or path only; title, size, position and the other fields are ignored.
 */
public final class Track implements Serializable {

    private int id;

    private String title = null;

    private String path;

    private long size;

    private int width;

    private int height;

    private long position;

    private long duration;

    private boolean selected;

    public Track(){}

    public Track(String title, String path){
        this.title = title;
        this.path = path;
    }

    public Track(int id){
        this.id = id;
    }

    public final int getId() {
        return id;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final long getSize() {
        return size;
    }

    public final void setSize(long size) {
        this.size = size;
    }

    public final String getPath() {
        return path;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final int getWidth() {
        return width;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final int getHeight() {
        return height;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final long getPosition() {
        return position;
    }

    public final void setPosition(long position) {
        this.position = position;
    }

    public final long getDuration() {
        return duration;
    }

    public final void setDuration(long duration) {
        this.duration = duration;
    }

    public final boolean isSelected() {
        return selected;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null || !(obj instanceof Track))
            return false;

        Track anotherTack = (Track) obj;
        // An id of 0 counts as unset and never matches, so matching ids must both be non-zero. Ids
        // 5 and 7 with the same path still compare equal through the path check below.
        if(this.id != 0 && anotherTack.id != 0 && this.id == anotherTack.id)
            return true;

        // Two tracks with null paths are equal to each other.
        return this.path == null ? anotherTack.path == null : this.path.equals(anotherTack.path);
    }
}
