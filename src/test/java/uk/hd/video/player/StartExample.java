/*
 * Robolectric run that sets up device state, launches SplashActivity, follows it to MainActivity,
 * then prints the toolbar title and each folder-list row and saves a 1080 by 1920 PNG of the
 * screen. Media are three generated files, or each video and audio file in the folder named by the
 * start.media system property, with a duration taken in seconds from start.duration. Order
 * matters: static state is reset and storage granted before media are added, services exist before
 * the splash starts, and started-service intents are handed over by hand before the wait for the
 * list.
 */
package uk.hd.video.player;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import uk.hd.video.player.Activities.MainActivity;
import uk.hd.video.player.Activities.SplashActivity;
import uk.hd.video.player.Services.PlayerService;
import uk.hd.video.player.Services.WorkerService;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start example: plays the device for the app (storage grant, media in the host's MediaStore),
 * launches the launcher activity, lets the splash hand over, prints the screen and saves a picture.
 * Run: mvn -B test -Dtest=StartExample -Dstart.media=FOLDER [-Dstart.duration=SECONDS]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    /**
     * Stops the scan service's threads so nothing they post outlives the run.
     */
    @After
    public void tearDown() throws Exception {
        TestDevice.destroyServices();
    }

    @Test
    public void startsOnTheLibraryScreen() throws Exception {
        TestDevice.reset();
        // Keeps an endless animation from keeping the main looper busy while waitFor runs it.
        ShadowChoreographer.setPaused(true);
        DeviceMediaStore.install();
        TestDevice.grantStorage();
        // Seconds to milliseconds: the default "60" gives 60000.
        long durationMs = Long.parseLong(System.getProperty("start.duration", "60")) * 1000;
        String given = System.getProperty("start.media", "");
        String folder;
        // With no folder given, three files go under Example: two videos of 2048 and 4096 zero
        // bytes and one mp3 of 1024.
        if (given.isEmpty()) {
            folder = "Example";
            TestDevice.addMedia(folder, "first.mp4", "video/mp4", new byte[2048], durationMs);
            TestDevice.addMedia(folder, "second.mp4", "video/mp4", new byte[4096], durationMs);
            TestDevice.addMedia(folder, "song.mp3", "audio/mpeg", new byte[1024], durationMs);
        } else {
            File dir = new File(given);
            folder = dir.getName();
            File[] files = dir.listFiles();
            // listFiles gives null when the path is not a readable directory; then nothing is
            // added and the list wait below fails.
            for (File file : files == null ? new File[0] : files) {
                String mime = Files.probeContentType(file.toPath());
                // probeContentType can return null, so the file name is tried next; files still
                // without a video or audio type are skipped.
                mime = mime != null ? mime : java.net.URLConnection.guessContentTypeFromName(file.getName());
                if (mime != null && (mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    TestDevice.addMedia(folder, file.getName(), mime, Files.readAllBytes(file.toPath()), durationMs);
                }
            }
        }
        TestDevice.createServices(WorkerService.class, PlayerService.class);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper 500 ms so work the splash posted, including its start of
        // MainActivity, runs before follow checks for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        MainActivity main = TestDevice.follow(splash, MainActivity.class);
        assertTrue(splash.isFinishing());
        // Intents sent with startService are not delivered by Robolectric, so they are handed to
        // the created services here to let the scan run.
        TestDevice.deliverStartedServices();

        // waitFor runs the looper for up to 10 seconds until the list exists and has rows.
        assertTrue("the folder list shows", TestDevice.waitFor(() -> TestDevice.list(main) != null && !TestDevice.rows(TestDevice.list(main)).isEmpty()));
        List<String> rows = TestDevice.rows(TestDevice.list(main));
        System.out.println("Screen: " + main.getClass().getSimpleName());
        System.out.println("Title: " + ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        for (String row : rows) {
            System.out.println("  " + row);
        }
        save(main, new File("target/start-screen.png"));
        // The first row must name the folder; on failure the message shows every row.
        assertTrue(rows.toString(), rows.get(0).contains(folder));
    }

    private static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at exactly 1080 by 1920 pixels before drawing,
        // so the picture has that size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // Drawing needs the NATIVE graphics mode set on the class to produce real pixels.
        root.draw(new android.graphics.Canvas(bitmap));
        // Creates target/ relative to the working directory if it does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }
}
