/*
 * A RecyclerView that reports each touch down, up and move to an optional TouchListener. It then
 * lets RecyclerView handle the event as usual and returns that answer, so listening never consumes
 * a touch.
 */
package uk.hd.video.player.Ui.CustomViews;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class TouchableRecyclerView extends RecyclerView {

    private TouchListener touchListener;

    public TouchableRecyclerView(Context context) {
        super(context);
    }

    public TouchableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_MASK strips the pointer index bits; extra fingers going down or up, and cancel,
        // reach no listener method.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Every down also counts as a click, before the listener hears of it.
                performClick();
                if (touchListener != null) {
                    touchListener.onTouchDown();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchListener != null) {
                    touchListener.onTouchUp();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchListener != null) {
                    touchListener.onTouchMove();
                }
                break;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Passing null stops the reports.
     */
    public final void setTouchListener(TouchListener listener) {
        touchListener = listener;
    }

    public static interface TouchListener {

        void onTouchDown();

        void onTouchUp();

        void onTouchMove();

    }

}
