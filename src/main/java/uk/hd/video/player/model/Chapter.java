package uk.hd.video.player.model;

import java.io.Serializable;

/**
 * Equality uses number or title only; size, scale, volume and timestamp are ignored.
 */
public final class Chapter implements Serializable {

    private int number;
    
    private String title;

    private int size;

    private float scale;

    private float volume;

    private long timestamp;

    public Chapter() {}

    public Chapter(String title, int size, float scale, float volume) {
        this.title = title;
        this.size = size;
        this.scale = scale;
        this.volume = volume;
    }

    public Chapter(String title) {
        this.title = title;
    }

    /**
     * There is no getter; number is read only by equals.
     */
    public final void setNumber(int number) {
        this.number = number;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final int getSize() {
        return size;
    }

    public final void setSize(int size) {
        this.size = size;
    }

    public final float getScale() {
        return scale;
    }

    public final void setScale(float scale) {
        this.scale = scale;
    }

    public final float getVolume() {
        return volume;
    }

    public final void setVolume(float volume) {
        this.volume = volume;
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
        // A number of 0 means unset. Chapters 3 and 3 are equal even with different titles, while
        // two chapters with number 0 fall back to comparing titles, including null with null.
        if(this.number != 0 && anotherChapter.number != 0 && this.number == anotherChapter.number)
            return true;
        else
            return title == null ? anotherChapter.title == null : title.equals(anotherChapter.title);
    }
}
