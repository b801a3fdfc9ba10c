/*
 * Shared base for a library entry. It holds file metadata, a link to its directory as a Track, and
 * its saved playback state as a Chapter. Numeric duration, size and date values sit beside text
 * fields that are set separately, and nothing here keeps the two in step. Equality rests on path
 * alone. The transient Uri survives serialization through writeObject and readObject, which must
 * read and write in the same order.
 */
package uk.hd.video.player.model;

import android.net.Uri;

import java.io.File;
import java.io.Serializable;

/**
 * Subclass constructors fix the type: LocalMedia passes 1 and Bookmark passes 2. The no-arg and
 * path constructors leave it at 0.
 */
public abstract class MediaItem implements Serializable{

    private String title;

    private long dateAdded;

    private String dateAddedText;

    private long duration;

    private String durationText;

    private long size;

    private String sizeText;

    private String mimeType;

    private String thumbnail;

    /**
     * Uri is not Serializable, so writeObject writes it as its string and readObject parses it
     * back.
     */
    private transient Uri uri;

    private Track directory;

    private Chapter state;

    /**
     * Has no setter, so the value chosen by the constructor stays fixed for the object's life.
     */
    private int type;

    private boolean hidden;

    private long id;

    private String path;

    public MediaItem(){}

    /**
     * Sets only path, the one field equals reads, so an item built this way is enough to find an
     * equal item in a list.
     */
    public MediaItem(String path){
        this.path = path;
    }

    public MediaItem(int type){
        this.type = type;
    }

    public final long getId() {
        return id;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getDateAddedText() {
        return dateAddedText;
    }

    public final void setDateAddedText(String dateAddedText) {
        this.dateAddedText = dateAddedText;
    }

    public final long getDateAdded() {
        return dateAdded;
    }

    public final void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public final long getDuration() {
        return duration;
    }

    public final void setDuration(long duration) {
        this.duration = duration;
    }

    public final String getDurationText() {
        return durationText;
    }

    public final void setDurationText(String durationText) {
        this.durationText = durationText;
    }

    public final long getSize() {
        return size;
    }

    public final void setSize(long size) {
        this.size = size;
    }

    public final String getSizeText() {
        return sizeText;
    }

    public final void setSizeText(String sizeText) {
        this.sizeText = sizeText;
    }

    public final String getMimeType() {
        return mimeType;
    }

    public final void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public final int getType() {
        return type;
    }

    /**
     * Returns null when no thumbnail is set; otherwise the raw string is parsed as-is.
     */
    public final Uri getThumbnailUri() {
        return thumbnail != null ? Uri.parse(thumbnail) : null;
    }

    public final void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public final String getThumbnailUriString(){
        return thumbnail == null ? null : this instanceof LocalMedia ?
                Uri.fromFile(new File(thumbnail)).toString()
                : Uri.parse(thumbnail).toString();
    }

    public Uri getUri() {
        return uri;
    }

    public final void setUri(Uri uri) {
        this.uri = uri;
    }

    public final boolean isHidden() {
        return hidden;
    }

    public final void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public final Track getDirectory() {
        return directory;
    }

    public final void setDirectory(Track directory) {
        this.directory = directory;
    }

    public final Chapter getState() {
        return state;
    }

    public final void setState(Chapter state) {
        this.state = state;
    }

    public String getPath() {
        return path;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    /**
     * Default fields go first, then the uri as a string or null. readObject reads back in this
     * exact order, so changing one side alone breaks deserialization.
     */
    private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
        out.defaultWriteObject();
        out.writeObject(uri != null ? uri.toString() : null);
    }

    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
        in.defaultReadObject();
        // A null written for a missing uri comes back as null, not as a parsed Uri.
        String value = (String) in.readObject();
        uri = value != null ? Uri.parse(value) : null;
    }

    /**
     * Items are equal only by path. Two items with null paths are equal whatever their type or
     * title.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof MediaItem))
            return false;

        MediaItem anotherItem = (MediaItem) obj;

        return this.path == null ? anotherItem.path == null : this.path.equals(anotherItem.path);
    }
}
