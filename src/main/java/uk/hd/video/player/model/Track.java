/*
 * Record that MediaItem keeps as its directory: path and title, a modification time, and separate
 * audio and video counts and byte totals. Any nonzero id decides equality ahead of the path.
 */
package uk.hd.video.player.model;

import java.io.Serializable;

/**
 * Equality uses id or path only; title, counts, sizes and the other fields are ignored.
 */
public final class Track implements Serializable {

    private int id;

    private String title = null;

    private String path;

    private long lastModified;

    private int audioCount;

    private int videoCount;

    private long videoSize;

    private long audioSize;

    private boolean hidden;

    public Track(){}

    /**
     * Leaves id at 0, so such tracks compare by path only.
     */
    public Track(String title, String path){
        this.title = title;
        this.path = path;
    }

    /**
     * Leaves path null. Id-only tracks with different nonzero ids are therefore unequal, and one
     * matches a path-only track only if that path is also null.
     */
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

    public final long getLastModified() {
        return lastModified;
    }

    public final void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public final String getPath() {
        return path;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final int getAudioCount() {
        return audioCount;
    }

    public final void setAudioCount(int audioCount) {
        this.audioCount = audioCount;
    }

    public final int getVideoCount() {
        return videoCount;
    }

    public final void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public final long getVideoSize() {
        return videoSize;
    }

    public final void setVideoSize(long videoSize) {
        this.videoSize = videoSize;
    }

    public final long getAudioSize() {
        return audioSize;
    }

    public final void setAudioSize(long audioSize) {
        this.audioSize = audioSize;
    }

    public final boolean isHidden() {
        return hidden;
    }

    public final void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null || !(obj instanceof Track))
            return false;

        Track anotherTrack = (Track) obj;
        // Id 0 counts as unset. Track(7) equals Track(7) whatever their paths. Track(7) against
        // new Track("Movies", "/sdcard/Movies") skips this branch and compares null with
        // "/sdcard/Movies", giving false.
        if(this.id != 0 && anotherTrack.id != 0 && this.id == anotherTrack.id)
            return true;

        return this.path == null ? anotherTrack.path == null : this.path.equals(anotherTrack.path);
    }
}
