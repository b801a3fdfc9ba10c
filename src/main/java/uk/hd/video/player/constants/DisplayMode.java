package uk.hd.video.player.constants;

/**
 * The notification layouts: SIMPLE shows the app name and title, FULL adds the thumbnail and the
 * transport buttons. DEFAULT is the simple one.
 */
public final class DisplayMode {

    public static final int SIMPLE = 1;

    public static final int FULL = 2;

    public static final int DEFAULT = SIMPLE;

    protected DisplayMode() {}
}
