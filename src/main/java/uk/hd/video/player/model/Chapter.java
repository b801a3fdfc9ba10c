package uk.hd.video.player.model;

import java.io.Serializable;

/**
 * Equality uses id or media path only; position, volume, brightness and timestamp are ignored.
 */
public final class Chapter implements Serializable {

    private int id;
    
    private String mediaPath;

    private int position;

    private float volume;

    private float brightness;

    private long timestamp;

    public Chapter() {}

    public Chapter(String mediaPath, int position, float volume, float brightness) {
        this.mediaPath = mediaPath;
        this.position = position;
        this.volume = volume;
        this.brightness = brightness;
    }

    public Chapter(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    /**
     * There is no getter; id is read only by equals.
     */
    public final void setId(int id) {
        this.id = id;
    }

    public final String getMediaPath() {
        return mediaPath;
    }

    public final void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public final int getPosition() {
        return position;
    }

    public final void setPosition(int position) {
        this.position = position;
    }

    public final float getVolume() {
        return volume;
    }

    public final void setVolume(float volume) {
        this.volume = volume;
    }

    public final float getBrightness() {
        return brightness;
    }

    public final void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null || !(obj instanceof Chapter))
            return false;

        Chapter anotherChapter = (Chapter) obj;
        // An id of 0 means unset. States 3 and 3 are equal even with different paths, while two
        // states with id 0 fall back to comparing media paths, including null with null.
        if(this.id != 0 && anotherChapter.id != 0 && this.id == anotherChapter.id)
            return true;
        else
            return mediaPath == null ? anotherChapter.mediaPath == null : mediaPath.equals(anotherChapter.mediaPath);
    }
}
