package uk.hd.video.player;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import uk.hd.video.player.Activities.MainActivity;
import uk.hd.video.player.Services.PlayerService;
import uk.hd.video.player.Services.WorkerService;
import uk.hd.video.player.Ui.directories.DirectoryFragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Does the host's part for tests: storage grant, media in MediaStore with files on disk, waiting on the app's threads. */
public final class TestDevice {
    private TestDevice() {
    }

    /**
     * Robolectric gives each test a new application and data folder but keeps the app's static
     * fields: drop the singletons that hold the last test's database, playlist and lifecycle state.
     */
    public static void reset() {
        try {
            set("uk.hd.video.player.database.DatabaseHelper", "instance", null);
            set("uk.hd.video.player.database.MediaDao", "database", null);
            set("uk.hd.video.player.model.PlaylistManager", "instance", null);
            set("uk.hd.video.player.Activities.MainActivity", "lifecycleState", -1);
            set("uk.hd.video.player.Activities.PlayerActivity", "lifecycleState", -1);
            set("uk.hd.video.player.Activities.PlayerActivity", "serviceBound", false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        SERVICES.clear();
    }

    private static void set(String className, String field, Object value) throws ReflectiveOperationException {
        java.lang.reflect.Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    public static void grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Inserts a media row under Movies/{folder}, writes its file and tells the host's player its duration. */
    public static String addMedia(String folder, String name, String mimeType, byte[] content, long durationMs) throws IOException {
        boolean audio = mimeType.startsWith("audio/");
        Uri table = audio ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Movies/" + folder + "/");
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.DURATION, durationMs);
        values.put(MediaStore.MediaColumns.SIZE, content.length);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
        String path;
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            c.moveToFirst();
            path = c.getString(0);
        }
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri), new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
        return path;
    }

    /** Runs the main looper 20 ms at a time while the app's threads work, until the condition holds or 10 s pass (pause the Choreographer where an endless animation shows). */
    public static boolean waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (condition.call()) {
                    return true;
                }
                Thread.sleep(20);
            }
            return condition.call();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper for the given time. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Launches the library screen and waits until it lists the scanned folders. */
    public static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        deliverStartedServices();
        assertTrue(waitFor(() -> showsFolders(controller.get())));
        return controller;
    }

    /** Whether the library shows its folder list with at least one folder. */
    public static boolean showsFolders(AppCompatActivity activity) {
        return shown(activity) instanceof DirectoryFragment && list(activity) != null && !rows(list(activity)).isEmpty();
    }

    /** The screen that the library shows in its fragment container. */
    public static Fragment shown(AppCompatActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.lyt_fragment);
    }

    /** The list of the shown screen, or null while it has no view. */
    public static RecyclerView list(AppCompatActivity activity) {
        Fragment fragment = shown(activity);
        View view = fragment == null ? null : fragment.getView();
        return view == null ? null : (RecyclerView) view.findViewById(R.id.rv_content);
    }

    /** The app's alert or details dialog while it is open, else null. */
    public static DialogFragment dialog(AppCompatActivity activity) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("alert_dialog_fragment");
    }

    public static Toolbar toolbar(Activity activity) {
        return (Toolbar) activity.findViewById(R.id.toolbar);
    }

    /** The drawer's entry with this id. */
    public static MenuItem navItem(Activity activity, int id) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(id);
    }

    /** The toolbar's menu, once a media list has put its own there. */
    public static Menu menu(Activity activity) {
        waitFor(() -> toolbar(activity).getMenu().findItem(R.id.action_list_grid) != null);
        return toolbar(activity).getMenu();
    }

    /** Opens the search field of a media list's toolbar. */
    public static SearchView openSearch(Activity activity) {
        MenuItem item = menu(activity).findItem(R.id.action_search);
        item.expandActionView();
        waitFor(() -> true);
        return (SearchView) item.getActionView();
    }

    /** The host creates the player's surface: each callback on its holder hears surfaceCreated. */
    public static void createSurface(Activity player) {
        SurfaceView surface = player.findViewById(R.id.sv_video);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    /** The texts of each row that a RecyclerView shows, joined with " | ". */
    public static List<String> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            texts(list.getChildAt(i), row);
            rows.add(row.toString());
        }
        return rows;
    }

    /** The names (tv_name) of the rows that a RecyclerView shows, in order. */
    public static List<String> names(RecyclerView list) {
        rows(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    /** The first view, this one or one below it depth first, that matches. */
    public static View find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The visible texts of a view and its children, joined with " | ". */
    public static String text(View view) {
        StringBuilder out = new StringBuilder();
        texts(view, out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Creates the app's services as the host would, so that bindService() reaches them. */
    public static void createServices(Class<?>... classes) {
        Application app = RuntimeEnvironment.getApplication();
        for (Class<?> type : classes) {
            @SuppressWarnings("unchecked")
            Service service = Robolectric.buildService((Class<? extends Service>) type).create().get();
            SERVICES.put(type, service);
            Intent intent = new Intent(app, type);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), service.onBind(intent));
        }
    }

    /**
     * Ends the scan service that createServices made, waiting for its threads, so that a scan
     * still running or scheduled posts nothing into the next test's setup.
     */
    public static void destroyServices() throws Exception {
        Service worker = SERVICES.get(WorkerService.class);
        if (worker == null) {
            return;
        }
        worker.onDestroy();
        for (String name : new String[]{"timerHandler", "thumbnailHandler"}) {
            java.lang.reflect.Field f = WorkerService.class.getDeclaredField(name);
            f.setAccessible(true);
            ((Handler) f.get(worker)).getLooper().getThread().join(5000);
        }
        // Drops a report that a scan in progress at the first call posted before its thread ended.
        worker.onDestroy();
    }

    /** The playback service that createServices made. */
    public static PlayerService service() {
        return (PlayerService) SERVICES.get(PlayerService.class);
    }

    /** Hands each startService() intent that the app sent to the created service, as the host would. */
    public static void deliverStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Service service = SERVICES.get(classOf(intent));
            if (service != null) {
                service.onStartCommand(intent, 0, ++startId);
            }
        }
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static final Map<Class<?>, Service> SERVICES = new HashMap<>();
    private static int startId;

    /** The activity that the given one started last, built and shown. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
