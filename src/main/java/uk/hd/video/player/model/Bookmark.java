package uk.hd.video.player.model;

import java.io.Serializable;

/**
 * Equality comes from MediaItem, so two bookmarks match only when their paths match.
 */
public final class Bookmark extends MediaItem implements Serializable{

    private String artist;

    private String album;

    /**
     * The MediaStore album id, from which ThumbnailLoader builds the album-art location.
     */
    private long albumId;

    public Bookmark(){
        // media type 2: audio
        super(2);
    }

    public final String getArtist() {
        return artist;
    }

    public final void setArtist(String artist) {
        this.artist = artist;
    }

    public final String getAlbum() {
        return album;
    }

    public final void setAlbum(String album) {
        this.album = album;
    }

    public final long getAlbumId() {
        return albumId;
    }

    public final void setAlbumId(long albumId) {
        this.albumId = albumId;
    }
}
