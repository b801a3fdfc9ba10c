package uk.hd.video.player.constants;

/**
 * The playback states PlayerService tracks. The values match those of PlaybackStateCompat.
 */
public final class PlaybackState {

    public static final int STOPPED = 1;

    public static final int PAUSED = 2;

    public static final int PLAYING = 3;

    protected PlaybackState() {}
}
