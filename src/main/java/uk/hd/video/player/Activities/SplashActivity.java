/*
 * Shows a splash layout with a fixed version line, then after a 500 ms delay runs
 * SplashLaunchRunnable to move on to MainActivity.
 */
package uk.hd.video.player.Activities;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import uk.hd.video.player.R;
import uk.hd.video.player.databinding.SplashBinding;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        SplashBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_splash);
        binding.version.setText(String.format("Version: %s", "1.1.1"));
        // The Handler is created on the UI thread in onCreate, so the runnable runs on that
        // thread.
        new Handler().postDelayed(new SplashLaunchRunnable(this), 500);
    }
}
