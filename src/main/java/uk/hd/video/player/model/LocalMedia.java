package uk.hd.video.player.model;

import java.io.Serializable;

/**
 * resolution is separate from thumbnail; getThumbnailUriString builds its file URI from thumbnail.
 */
public class LocalMedia extends MediaItem implements Serializable {

    private String resolution;

    public LocalMedia() {
        // media type 1: video
        super(1);
    }

    public final String getResolution() {
        return resolution;
    }

    public final void setResolution(String resolution) {
        this.resolution = resolution;
    }
}
