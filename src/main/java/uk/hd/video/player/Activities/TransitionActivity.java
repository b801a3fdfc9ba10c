/*
 * Adds slide animations. The ...Animated start methods slide the new screen in from the right, and
 * finish() or Back slides this one out to the right unless disableTransition(true) was called.
 * Plain startActivity gets no custom animation.
 */
package uk.hd.video.player.Activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import uk.hd.video.player.R;

@SuppressLint("Registered")
public class TransitionActivity extends AppCompatActivity {
    /**
     * False by default, so exit animations stay on until they are disabled.
     */
    private boolean transitionDisabled;

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition has to follow finish() directly to apply to this exit.
        if (!this.transitionDisabled) {
            applyExitAnimation();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (!this.transitionDisabled) {
            applyExitAnimation();
        }
    }

    public final void startActivityAnimated(Intent intent) {
        super.startActivity(intent);
        applyEnterAnimation();
    }

    public final void startActivityForResultAnimated(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        applyEnterAnimation();
    }

    public final void disableTransition(boolean disable) {
        this.transitionDisabled = disable;
    }

    private void applyEnterAnimation() {
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    private void applyExitAnimation() {
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
}
