/*
 * Shows one of three HTML pages bundled in the app's assets (privacy policy, legal statement or
 * about) in a WebView. The page is chosen by the integer "launch_mode" extra of the starting
 * intent, which the nested LaunchMode enum decodes. The theme comes from the stored preference and
 * is applied before the layout is inflated. The toolbar's up arrow acts as back.
 */
package uk.hd.video.player.Activities;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.MenuItem;
import android.webkit.WebChromeClient;

import uk.hd.video.player.R;
import uk.hd.video.player.databinding.WebViewBinding;
import uk.hd.video.player.util.TimeUtils;
import uk.hd.video.player.preferences.DefaultPreferences;

public class AboutActivity extends AppCompatActivity {

    private WebViewBinding binding;
    private DefaultPreferences themePrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        themePrefs = new DefaultPreferences(this);
        String[] themeOptions = getResources().getStringArray(R.array.pref_theme_options);
        String mode = themePrefs.getTheme();

        // The first theme option forces light and the second forces dark. Any other stored value
        // follows TimeUtils.isDaytime(): light by day, dark otherwise.
        if (mode.equals(themeOptions[0])) {
            setTheme(R.style.AppTheme_Light_ActionBar);
        } else if (!mode.equals(themeOptions[1]) && TimeUtils.isDaytime()) {
            setTheme(R.style.AppTheme_Light_ActionBar);
        } else {
            setTheme(R.style.AppTheme_Dark_ActionBar);
        }
        super.onCreate(savedInstanceState);

        // setTheme above runs before this inflation, so the layout picks up the chosen style.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_about);

        binding.webView.getSettings().setDomStorageEnabled(true);
        binding.webView.getSettings().setSaveFormData(false);
        // The pages are opened through file URLs into the app's assets, and these settings govern
        // what such pages may load.
        binding.webView.getSettings().setAllowFileAccessFromFileURLs(true);
        binding.webView.getSettings().setAllowUniversalAccessFromFileURLs(true);

        binding.webView.setWebChromeClient(new WebChromeClient());

        Intent receivedIntent = getIntent();

        // The title and the page are both set inside this check, so without a support action bar
        // no page is loaded.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // A missing extra falls back to code 3, the About page.
            int launchMode = receivedIntent.getIntExtra("launch_mode", AboutActivity.LaunchMode.About.getCode());

            switch (AboutActivity.LaunchMode.fromCode(launchMode)) {

                case PrivacyPolicy:

                    getSupportActionBar().setTitle(R.string.action_privacy_policy);
                    binding.webView.loadUrl("file:///android_asset/aboutt.html");
                    break;

                case LegalStatement:

                    getSupportActionBar().setTitle(R.string.action_legal);
                    binding.webView.loadUrl("file:///android_asset/legal.html");
                    break;

                case About:
                    getSupportActionBar().setTitle(R.string.action_about);
                    binding.webView.loadUrl("file:///android_asset/about.html");
                    break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public enum LaunchMode {
        PrivacyPolicy(1), LegalStatement(2), About(3);

        final private int code;

        LaunchMode(int lt) {

            code = lt;
        }

        /**
         * Filled once when the enum class initialises, mapping each code to its constant. fromCode
         * returns null for any code other than 1, 2 or 3.
         */
        final private static SparseArray<LaunchMode> lookup = new SparseArray<>();

        static {

            for (LaunchMode s : LaunchMode.values()) {

                lookup.put(s.getCode(), s);
            }
        }

        public static LaunchMode fromCode(int code) {

            return lookup.get(code);
        }

        public final int getCode() {

            return code;
        }
    }
}
