/*
 * Keeps the local media library in step with the device. Each scan queries every media item, gives
 * it a parent-folder directory, stores directories and items through MediaDao, deletes rows for
 * items no longer found and empty directories, and hands the items to a separate thread for
 * thumbnails. Scans run on the WorkerThread handler thread and repeat a minute apart. setCallback
 * or a start intent carrying the reset extra starts one at once. Results go to a main-thread
 * handler, which passes them to the LoadingCallback set by a client bound through LocalBinder.
 */
package uk.hd.video.player.Services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import uk.hd.video.player.R;
import uk.hd.video.player.constants.DisplayMode;
import uk.hd.video.player.database.MediaDao;
import uk.hd.video.player.library.FolderScanner;
import uk.hd.video.player.library.MediaStoreQuery;
import uk.hd.video.player.library.ThumbnailLoader;
import uk.hd.video.player.model.MediaItem;
import uk.hd.video.player.model.Track;
import uk.hd.video.player.util.PathUtils;

public class WorkerService extends Service {

    /**
     * Delay between scans in milliseconds: 60000 ms is one minute.
     */
    private static final int MILLS = 60000;

    private static final int MESSAGE_RUN_FLAG = 2345;
    private static final int MESSAGE_NOTIFY_LOADING_FLAG = 3145;
    private static final int MESSAGE_LOAD_THUMBNAILS_FLAG = 2355;
    /**
     * Boolean start extra; when true, onStartCommand replaces any queued scan with an immediate
     * reporting one.
     */
    private static final String IS_NEED_RESET_ARG = "reset_time_flag";
    private TimerHandler timerHandler;
    private ThumbnailHandler thumbnailHandler;
    private ForegroundHandler foregroundHandler;
    /**
     * Returned from onBind so clients in the same process get this instance and can call
     * setCallback.
     */
    private final WorkerService.LocalBinder binder = new WorkerService.LocalBinder();

    private MediaDao mediaRepository;

    /**
     * Receiver of scan results, read on the main thread by ForegroundHandler; while it is null,
     * results are held and reposted.
     */
    private WorkerService.LoadingCallback callback;

    @Override
    public void onCreate() {
        // Scans and thumbnail loads get separate background threads, so a slow thumbnail load
        // never holds back the next scan; the third handler uses the main looper so the callback
        // runs on the UI thread.
        HandlerThread messageLopperThread = new HandlerThread("WorkerThread", Process.THREAD_PRIORITY_BACKGROUND);
        messageLopperThread.start();
        Looper serviceLooper = messageLopperThread.getLooper();
        timerHandler = new TimerHandler(serviceLooper, this);

        HandlerThread thumbnailHandlerThread = new HandlerThread("ThumbnailsThread", Process.THREAD_PRIORITY_BACKGROUND);
        thumbnailHandlerThread.start();
        Looper thumbnailHandlerLooper = thumbnailHandlerThread.getLooper();
        thumbnailHandler = new ThumbnailHandler(thumbnailHandlerLooper, this);

        foregroundHandler = new ForegroundHandler(Looper.getMainLooper(), this);
        mediaRepository = new MediaDao(this.getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean isNeedToReset = intent.getBooleanExtra(WorkerService.IS_NEED_RESET_ARG, false);
        if (isNeedToReset) {
            // Removing queued runs first leaves one pending scan instead of a duplicate; arg1 = 1
            // asks that scan to report its result.
            timerHandler.removeMessages(MESSAGE_RUN_FLAG);
            Message m = timerHandler.obtainMessage(MESSAGE_RUN_FLAG);
            m.arg1 = 1;
            timerHandler.sendMessage(m);
        }
        // START_REDELIVER_INTENT makes the system restart the service and redeliver the last
        // intent if the process is killed.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The scan and thumbnail threads end with the service, and so do its queued reports.
        timerHandler.getLooper().quit();
        thumbnailHandler.getLooper().quit();
        foregroundHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * A non-null callback starts an immediate reporting scan unless a run is already queued, and
     * that includes the delayed follow-up run, which reports only when the library is empty.
     * Passing null just stops delivery.
     */
    public final void setCallback(final WorkerService.LoadingCallback callback) {
        this.callback = callback;

        if (null != callback && !timerHandler.hasMessages(MESSAGE_RUN_FLAG)) {
            Message m = timerHandler.obtainMessage(MESSAGE_RUN_FLAG);
            m.arg1 = 1;
            timerHandler.sendMessage(m);
        }
    }

    /**
     * TimerHandler calls this on WorkerThread. notify asks for a report to the callback and
     * restarts the one-minute timer; result gathers whether the insertion or either deletion
     * reported a change.
     */
    public final void updateMediaLibrary(boolean notify) {
        // An empty library makes this scan a foreground service until the scan ends.
        boolean isNoMedia = !MediaDao.hasMedia();
        if (isNoMedia) {
            int appTheme = DisplayMode.DEFAULT;
            Context context = this;
            int iconId = R.drawable.ic_play;
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "uk.adevstudio.hd.video.player4k")
                    .setSmallIcon(iconId);
            if (appTheme == DisplayMode.DEFAULT) {
                builder
                        .setContentTitle(context.getResources().getString(R.string.app_name))
                        .setContentText("Player is loading media files.");
            }
            startForeground(1242, builder.build());
        }

        FolderScanner folderScanner = new FolderScanner(this);

        MediaStoreQuery mediaStoreQuery = new MediaStoreQuery(this);
        List<MediaItem> mediaItems = mediaStoreQuery.queryAll();

        List<Track> directories = new ArrayList<>();
        for (MediaItem mediaItem : mediaItems) {
            Track directory;

            // Each item's directory is its parent folder, named by its last segment:
            // "/storage/emulated/0/Movies" gives "Movies". A null path leaves the name empty.
            String path = PathUtils.getParentPath(mediaItem.getPath());
            String name = "";
            if (path != null) {
                name = path.substring(path.lastIndexOf(File.separator) + 1);
            }

            // A folder named "0", such as "/storage/emulated/0", is shown as "Internal Storage".
            if (name.equals("0")) {
                name = "Internal Storage";
            }

            directory = new Track(name, path);

            // Every item gets its own Track; the list keeps one entry per distinct directory as
            // Track.equals decides.
            mediaItem.setDirectory(directory);
            if (!directories.contains(directory)) {
                directories.add(directory);
            }
        }

        // At most one thumbnail request waits at a time, so a scan that finds one still queued
        // adds none; the thumbnail thread receives this same list object.
        if (!thumbnailHandler.hasMessages(MESSAGE_LOAD_THUMBNAILS_FLAG)) {
            Message m = thumbnailHandler.obtainMessage(MESSAGE_LOAD_THUMBNAILS_FLAG);
            m.obj = mediaItems;
            thumbnailHandler.sendMessage(m);
        }

        mediaRepository.insertDirectories(directories);
        boolean result = mediaRepository.insertMedia(mediaItems);

        // Joins the ids with commas: ids 4, 9 and 12 give "4,9,12", which is passed to
        // deleteMediaNotIn.
        StringBuilder formattedIds = new StringBuilder();
        for (int i = 0; i < mediaItems.size(); i++) {
            formattedIds.append(mediaItems.get(i).getId());
            if (i < mediaItems.size() - 1) {
                formattedIds.append(",");
            }
        }

        // Both deletions always run, but their outcome replaces result only while it is still
        // false, so result ends true if insertMedia, deleteMediaNotIn or the removal of empty
        // directories reported a change.
        if (!result) {
            result = MediaDao.deleteMediaNotIn(formattedIds.toString());
        } else {
            MediaDao.deleteMediaNotIn(formattedIds.toString());
        }

        if (!result) {
            // A count above zero means at least one empty directory was deleted.
            result = MediaDao.deleteEmptyDirectories() > 0;
        } else {
            MediaDao.deleteEmptyDirectories();
        }

        // Reports when this scan ran in the foreground or a report was asked for, and skips this
        // report if one is still queued. A foreground scan (the library was empty) reports as a
        // change even when the device has no media, so the waiting screen and notification go.
        if ((isNoMedia || notify) && !foregroundHandler.hasMessages(MESSAGE_NOTIFY_LOADING_FLAG)) {
            Message m = foregroundHandler.obtainMessage(MESSAGE_NOTIFY_LOADING_FLAG);
            m.arg1 = (result || isNoMedia) ? 1 : 0;
            foregroundHandler.sendMessage(m);
        }

        // A reporting scan replaces any queued run with a non-reporting one a minute later, so
        // TimerHandler adds no second run.
        if (notify) {
            timerHandler.removeMessages(MESSAGE_RUN_FLAG);
            timerHandler.sendEmptyMessageDelayed(MESSAGE_RUN_FLAG, MILLS);
        }

        // The loading notification ends with the scan, whether or not a screen takes the report.
        if (isNoMedia) {
            stopForeground(true);
        }

    }

    /**
     * getService returns this service instance itself, so bound clients call its methods directly.
     */
    public final class LocalBinder extends Binder {
        public final WorkerService getService() {
            return WorkerService.this;
        }
    }

    /**
     * Runs on the main looper, so onLoadingChanged and stopForeground are called on the UI thread.
     */
    private final class ForegroundHandler extends Handler {

        private WeakReference<WorkerService> serviceRef;

        ForegroundHandler(Looper looper, WorkerService service) {
            super(looper);
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public final void handleMessage(Message message) {
            WorkerService service = serviceRef.get();
            switch (message.what) {
                case WorkerService.MESSAGE_NOTIFY_LOADING_FLAG:
                    if (service.callback != null) {
                        service.callback.onLoadingChanged(message.arg1 == 1);
                        // The foreground notification is removed when the scan changed
                        // something or ran in the foreground.
                        if (message.arg1 == 1) {
                            service.stopForeground(true);
                        }
                    } else {
                        // no callback yet: post the result again until one is set, 100 ms apart
                        // so the main thread is not kept busy meanwhile
                        Message m = foregroundHandler.obtainMessage(MESSAGE_NOTIFY_LOADING_FLAG);
                        m.arg1 = message.arg1;
                        foregroundHandler.sendMessageDelayed(m, 100);
                    }
                    break;
            }
        }
    }

    /**
     * Loads thumbnails for a scan's item list on ThumbnailsThread, one request at a time in queue
     * order; a null list is skipped.
     */
    private final class ThumbnailHandler extends Handler {

        private WeakReference<WorkerService> serviceRef;

        ThumbnailHandler(Looper looper, WorkerService service) {
            super(looper);
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public final void handleMessage(Message message) {
            WorkerService service = serviceRef.get();
            switch (message.what) {
                case MESSAGE_LOAD_THUMBNAILS_FLAG:
                    List<MediaItem> items = (List<MediaItem>) message.obj;
                    if (items != null) {
                        ThumbnailLoader thumbnailLoader = new ThumbnailLoader(service);
                        thumbnailLoader.loadThumbnails(items);
                    }
                    break;
            }
        }
    }


    /**
     * Runs scans on WorkerThread: arg1 of 1 makes a scan report and reset the timer, while the
     * empty follow-up messages carry 0.
     */
    private final class TimerHandler extends Handler {
        private WeakReference<WorkerService> serviceRef;

        TimerHandler(Looper looper, WorkerService service) {
            super(looper);
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public final void handleMessage(Message msg) {
            WorkerService service = serviceRef.get();
            switch (msg.what) {
                case WorkerService.MESSAGE_RUN_FLAG:
                    // updateMediaLibrary runs synchronously here, so scans on this thread never
                    // overlap.
                    service.updateMediaLibrary(msg.arg1 == 1);
                    // A reporting scan has already queued the next run, and setCallback or
                    // onStartCommand may have queued one too; otherwise the next non-reporting
                    // scan is set a minute out.
                    if (!timerHandler.hasMessages(MESSAGE_RUN_FLAG)) {
                        sendEmptyMessageDelayed(MESSAGE_RUN_FLAG, MILLS);
                    }
                    break;
            }
        }
    }

    /**
     * changed is true when a scan inserted or deleted anything, or started from an empty library.
     */
    public static interface LoadingCallback {
        /**
         * ForegroundHandler calls this on the main thread once for each delivered report.
         */
        void onLoadingChanged(boolean changed);
    }
}
