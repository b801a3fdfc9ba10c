package uk.hd.video.player.model;

import android.net.Uri;

import java.io.File;
import java.io.Serializable;

/**
 * Subclass constructors fix the type: LocalMedia passes 1 and Bookmark passes 2. The no-arg and
 * key constructors leave it at 0.
 */
public abstract class MediaItem implements Serializable{

    private String title;

    private long size;

    private String path;

    private long duration;

    private String subtitlePath;

    private long lastPosition;

    private String thumbnailUrl;

    private String description;

    private String location;

    /**
     * Uri is not Serializable, so writeObject writes it as its string and readObject parses it
     * back.
     */
    private transient Uri uri;

    private Track track;

    private Chapter info;

    private int type;

    private boolean favorite;

    private long id;

    private String key;

    public MediaItem(){}

    public MediaItem(String key){
        this.key = key;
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

    public final String getPath() {
        return path;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final long getSize() {
        return size;
    }

    public final void setSize(long size) {
        this.size = size;
    }

    public final long getDuration() {
        return duration;
    }

    public final void setDuration(long duration) {
        this.duration = duration;
    }

    public final String getSubtitlePath() {
        return subtitlePath;
    }

    public final void setSubtitlePath(String subtitlePath) {
        this.subtitlePath = subtitlePath;
    }

    public final long getLastPosition() {
        return lastPosition;
    }

    public final void setLastPosition(long lastPosition) {
        this.lastPosition = lastPosition;
    }

    public final String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public final void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public final String getDescription() {
        return description;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final int getType() {
        return type;
    }

    /**
     * Returns null when no location is set; otherwise the raw string is parsed as-is.
     */
    public final Uri getLocationUri() {
        return location != null ? Uri.parse(location) : null;
    }

    public final void setLocation(String location) {
        this.location = location;
    }

    public final String getLocationString(){
        return location == null ? null : this instanceof LocalMedia ?
                Uri.fromFile(new File(location)).toString()
                : Uri.parse(location).toString();
    }

    public Uri getUri() {
        return uri;
    }

    public final void setUri(Uri uri) {
        this.uri = uri;
    }

    public final boolean isFavorite() {
        return favorite;
    }

    public final void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public final Track getTrack() {
        return track;
    }

    public final void setTrack(Track track) {
        this.track = track;
    }

    public final Chapter getInfo() {
        return info;
    }

    public final void setInfo(Chapter info) {
        this.info = info;
    }

    public String getKey() {
        return key;
    }

    public final void setKey(String key) {
        this.key = key;
    }

    private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
        out.defaultWriteObject();
        out.writeObject(uri != null ? uri.toString() : null);
    }

    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
        in.defaultReadObject();
        String value = (String) in.readObject();
        uri = value != null ? Uri.parse(value) : null;
    }

    /**
     * Items are equal only by key. Two items with null keys are equal whatever their type, title
     * or path.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof MediaItem))
            return false;

        MediaItem anotherItem = (MediaItem) obj;

        return this.key == null ? anotherItem.key == null : this.key.equals(anotherItem.key);
    }
}
