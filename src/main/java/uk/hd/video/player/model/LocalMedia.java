package uk.hd.video.player.model;

import java.io.Serializable;

/**
 * absolutePath is separate from location; getLocationString builds its file URI from location.
 */
public class LocalMedia extends MediaItem implements Serializable {

    private String absolutePath;

    public LocalMedia() {
        // media type 1: local file
        super(1);
    }

    public final String getAbsolutePath() {
        return absolutePath;
    }

    public final void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }
}
