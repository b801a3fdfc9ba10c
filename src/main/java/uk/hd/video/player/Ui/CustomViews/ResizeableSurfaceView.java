package uk.hd.video.player.Ui.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * SurfaceView that sizes itself to the video it shows. The size comes from the space the parent
 * offers, the video's own size and the ResizeMode given with it.
 */
public class ResizeableSurfaceView extends SurfaceView {

    private int        videoWidth;
    private int        videoHeight;
    private ResizeMode resizeMode = ResizeMode.BEST_FIT;

    public ResizeableSurfaceView(Context context) {
        super(context);
    }

    public ResizeableSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeableSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Stores the video size and the mode, then asks for a new layout so onMeasure applies them.
     */
    public final void setVideoSize(int width, int height, ResizeMode mode) {
        videoWidth = width;
        videoHeight = height;
        resizeMode = mode;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Until the video size is known there is no aspect ratio to keep.
        if (videoWidth <= 0 || videoHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // The space the parent offers; with no limit the video's own size is taken.
        int availableWidth = getDefaultSize(videoWidth, widthMeasureSpec);
        int availableHeight = getDefaultSize(videoHeight, heightMeasureSpec);
        int width;
        int height;
        switch (resizeMode) {
            case FILL:
                // Keeps the aspect ratio and covers the whole space; the overflow is cut off.
                if ((long) videoWidth * availableHeight > (long) availableWidth * videoHeight) {
                    height = availableHeight;
                    width = (int) ((long) availableHeight * videoWidth / videoHeight);
                }
                else {
                    width = availableWidth;
                    height = (int) ((long) availableWidth * videoHeight / videoWidth);
                }
                break;
            case STRETCH:
                // Takes the whole space, whatever the aspect ratio.
                width = availableWidth;
                height = availableHeight;
                break;
            case ORIGINAL:
                // 100 %: one video pixel to one screen pixel.
                width = videoWidth;
                height = videoHeight;
                break;
            case BEST_FIT:
            default:
                // Keeps the aspect ratio and fits inside the space, leaving bars on two sides.
                if ((long) videoWidth * availableHeight > (long) availableWidth * videoHeight) {
                    width = availableWidth;
                    height = (int) ((long) availableWidth * videoHeight / videoWidth);
                }
                else {
                    height = availableHeight;
                    width = (int) ((long) availableHeight * videoWidth / videoHeight);
                }
                break;
        }
        setMeasuredDimension(width, height);
    }

    /**
     * The modes in the order of the screen-resize setting: 0 best fit, 1 fill, 2 stretch, 3 100 %.
     */
    public enum ResizeMode {
        BEST_FIT,
        FILL,
        STRETCH,
        ORIGINAL;

        /**
         * The setting index a pinch out asks for: fill, which zooms in on the video.
         */
        public static final int ZOOM_IN  = 1;
        /**
         * The setting index a pinch in asks for: best fit, which shows the whole video.
         */
        public static final int ZOOM_OUT = 0;

        public static ResizeMode fromIndex(int index) {
            return values()[index];
        }
    }
}
