/*
 * Shows the media directories from the database as a sortable list, and lets the user open one,
 * search, refresh, change settings, or multi-select directories to delete them or view their
 * details. onCreate loads the directories for the current mode, and onCreateView sorts them and
 * hands them to the adapter. The options menu writes the sort choice to the preferences, then
 * re-sorts the adapter's list in place. A long press starts an ActionMode whose callbacks are
 * implemented here, and the actionMode field tells item clicks whether to toggle selection or open
 * the directory. Deletion removes the rows at once, then deletes by path in a background task.
 */
package uk.hd.video.player.Ui.directories;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uk.hd.video.player.Activities.AboutActivity;
import uk.hd.video.player.Activities.MainActivity;
import uk.hd.video.player.Activities.SettingsActivity;
import uk.hd.video.player.R;
import uk.hd.video.player.Ui.dialog.AlertDialogFragment;
import uk.hd.video.player.Ui.dialog.DetailsDialogFragment;
import uk.hd.video.player.adapter.DirectoryAdapter;
import uk.hd.video.player.database.MediaDao;
import uk.hd.video.player.library.FolderScanner;
import uk.hd.video.player.databinding.SwipeRecyclerBinding;
import uk.hd.video.player.model.Track;
import uk.hd.video.player.util.FormatUtils;
import uk.hd.video.player.util.TimeUtils;
import uk.hd.video.player.preferences.DefaultPreferences;

public final class DirectoryFragment extends Fragment implements ActionMode.Callback {

    /**
     * Hosting activity, set in onCreate and dereferenced throughout for resources, navigation, ads
     * and the worker service.
     */
    WeakReference<MainActivity> activityRef;
    /**
     * Non-null only while multi-selection is active; item clicks branch on it, and
     * onDestroyActionMode resets it to null so a later long press can start a new mode.
     */
    ActionMode actionMode;

    /* UI Related */
    DirectoryAdapter adapter;

    /* Databinding */
    private SwipeRecyclerBinding binding;
    /**
     * Loaded once in onCreate and sorted in onCreateView before the adapter is built from it.
     */
    private List<Track> directories;
    private MediaDao database;
    /**
     * Sort values read from resource arrays; the option handlers use indexes 0 to 2 for sort-by
     * and 0 to 1 for sort order.
     */
    private int[] sortByValues;
    private int[] sortOrderValues;
    DefaultPreferences sortPreferences;


    /**
     * 3 when the audio-player preference is set, otherwise 1; it picks the directories loaded and
     * the size used when sorting by size.
     */
    private int mode;

    public static DirectoryFragment newInstance() {
        return new DirectoryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be a MainActivity, otherwise it throws ClassCastException.
        this.activityRef = new WeakReference<>((MainActivity) getActivity());

        database = new MediaDao(activityRef.get().getApplicationContext());
        sortPreferences = new DefaultPreferences(activityRef.get());
        sortByValues = activityRef.get().getResources().getIntArray(R.array.pref_sort_by);
        sortOrderValues = activityRef.get().getResources().getIntArray(R.array.pref_sort_order);

        mode = (sortPreferences.isAudioPlayer()) ? 3 : 1;
        directories = database.getDirectories(mode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_directories, container, false);
        // Sorting before the adapter is created means the first display already follows the stored
        // sort preferences.
        sortDirectories(directories);
        adapter = new DirectoryAdapter(activityRef.get(), activityRef.get().getThemedContentColor(), mode, directories);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(activityRef.get());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        /* Adapter Item Clicks Handler */
        adapter.setListener(new DirectoryAdapter.DirectoryItemListener() {

            @Override
            public void onItemClick(int itemPosition) {

                /* Toggles Selection - Called When Action Mode Is Active */
                if (actionMode != null) {
                    // In action mode a tap toggles selection; invalidate makes onPrepareActionMode
                    // refresh the count title, and reaching zero selected ends the mode, which
                    // triggers onDestroyActionMode.
                    adapter.toggleSelection(itemPosition);
                    actionMode.invalidate();
                    if (adapter.getSelectedCount() == 0) actionMode.finish();
                    return;
                }

                // Positions outside the adapter's range are ignored.
                if (itemPosition < 0 || itemPosition >= adapter.getItemCount()) return;
                else {
                    /* Exists? */
                    Track directory = adapter.getItems().get(itemPosition);
                    File dir = new File(directory.getPath());
                    // When the directory no longer exists on disk, the user is told, a
                    // worker-service run is started with true, and the directory is not opened.
                    if (!dir.exists()) {
                        Toast.makeText(activityRef.get(), "Directory does not exists.", Toast.LENGTH_LONG).show();
                        activityRef.get().startWorkerService(true);
                        return;
                    }
                }

                activityRef.get().showInterstitialAd();
                // Replaces this list with the directory's contents, passing the directory id and
                // false; the back-stack entry makes Back return here.
                activityRef.get().getSupportFragmentManager().beginTransaction().addToBackStack("directory_content_fragment")
                        .replace(R.id.lyt_fragment, MediaListFragment.newInstance(
                                sortPreferences.isAudioPlayer() ? 3 : 1,
                                adapter.getItems().get(itemPosition).getId(),
                                false), "directory_content_fragment").commit();
            }

            @Override
            public void onItemLongClick(int itemPosition) {
                // A long press only starts a mode when none is active; toggling first makes the
                // initial title read, for example, 1/12 for one of twelve directories.
                if (actionMode == null) {
                    adapter.toggleSelection(itemPosition);
                    actionMode = activityRef.get().startActionMode(DirectoryFragment.this);
                    actionMode.setTitle(adapter.getSelectedCount() + "/" + adapter.getItemCount());
                }
            }
        });

        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.setLayoutManager(layoutManager);
        ViewCompat.setNestedScrollingEnabled(binding.recyclerView, false);

        /* SwipeRefresh Handler */
        binding.swipeRefreshLayout.setOnRefreshListener(() -> activityRef.get().startWorkerService(false));
        binding.swipeRefreshLayout.setColorSchemeResources(R.color.colorLightBlue, R.color.colorBlack);

        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this the menu callbacks below are not called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        activityRef.get().setToolbarTitle(getString(R.string.app_title));
        activityRef.get().loadAds();
    }

    /**
     * Sorts given directories. Sorting is done ascending or descending order.
     *
     * @param directories : Directories
     */
    private void sortDirectories(List<Track> directories) {
        // A null list is left unsorted.
        if(directories == null) return;
        // Sort order 1 means ascending, any other value descending; sort-by 1 is title, 2 is size,
        // and any other value is last-modified time.
        if (sortPreferences.getSortOrder() == 1) {
            if (sortPreferences.getSortBy() == 1)
                Collections.sort(directories, (v1, v2) -> v1.getTitle().toLowerCase().compareTo(v2.getTitle().toLowerCase()));
            else if (sortPreferences.getSortBy() == 2)
                Collections.sort(directories, (o1, o2) -> {
                    // Size depends on mode: 1 uses video size, 2 audio size, and anything else
                    // (including 3) the sum of both.
                    float sizeO1 = 0;
                    float sizeO2 = 0;

                    if (mode == 1) {
                        sizeO1 = o1.getVideoSize();
                        sizeO2 = o2.getVideoSize();
                    } else if (mode == 2) {
                        sizeO1 = o1.getAudioSize();
                        sizeO2 = o2.getAudioSize();
                    } else {
                        sizeO1 = o1.getVideoSize() + o1.getAudioSize();
                        sizeO2 = o2.getVideoSize() + o2.getAudioSize();
                    }
                    return Float.compare(sizeO1, sizeO2);
                });
            else
                Collections.sort(directories, (o1, o2) -> {
                    // Timestamps are compared directly instead of subtracted, so a large gap
                    // cannot overflow an int result.
                    long d1 = o1.getLastModified();
                    long d2 = o2.getLastModified();
                    if (d1 < d2) {
                        return -1;
                    } else if (d1 == d2) {
                        return 0;
                    } else {
                        return 1;
                    }
                });
        } else {
            // Descending order reuses the ascending comparisons with the two arguments swapped.
            if (sortPreferences.getSortBy() == 1)
                Collections.sort(directories, (o1, o2) -> o2.getTitle().toLowerCase().compareTo(o1.getTitle().toLowerCase()));
            else if (sortPreferences.getSortBy() == 2)
                Collections.sort(directories, (v1, v2) -> {
                    float sizeV1 = 0;
                    float sizeV2 = 0;

                    if (mode == 1) {
                        sizeV1 = v1.getVideoSize();
                        sizeV2 = v2.getVideoSize();
                    } else if (mode == 2) {
                        sizeV1 = v1.getAudioSize();
                        sizeV2 = v2.getAudioSize();
                    } else {
                        sizeV1 = v1.getVideoSize() + v1.getAudioSize();
                        sizeV2 = v2.getVideoSize() + v2.getAudioSize();
                    }
                    return Float.compare(sizeV2, sizeV1);
                });
            else
                Collections.sort(directories, (v1, v2) -> {
                    // d1 comes from the second argument, which reverses the order.
                    long d1 = v2.getLastModified();
                    long d2 = v1.getLastModified();
                    if (d1 < d2) {
                        return -1;
                    } else if (d1 == d2) {
                        return 0;
                    } else {
                        return 1;
                    }
                });
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_directories, menu);
    }

    /**
     * Checks the menu items that match the stored preferences each time the menu is shown; any
     * sort-by value other than 1 or 2 checks last modified.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        /* Sort By */
        if (sortPreferences.getSortBy() == 1)
            menu.findItem(R.id.action_by_name).setChecked(true);
        else if (sortPreferences.getSortBy() == 2)
            menu.findItem(R.id.action_by_size).setChecked(true);
        else menu.findItem(R.id.action_by_last_modified).setChecked(true);

        /* Sort Order */
        if (sortPreferences.getSortOrder() == 1)
            menu.findItem(R.id.action_ascending).setChecked(true);
        else
            menu.findItem(R.id.action_descending).setChecked(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {

            /* Sort By */
            case R.id.action_by_name: {
                // The new preference is saved first, because sortDirectories reads it, then the
                // adapter's list is re-sorted in place and refreshItems redraws it.
                sortPreferences.setSortBy(sortByValues[0]);
                sortDirectories(adapter.getItems());
                adapter.refreshItems();
            }
            break;
            case R.id.action_by_size: {
                sortPreferences.setSortBy(sortByValues[1]);
                sortDirectories(adapter.getItems());
                adapter.refreshItems();
            }
            break;
            case R.id.action_by_last_modified: {
                sortPreferences.setSortBy(sortByValues[2]);
                sortDirectories(adapter.getItems());
                adapter.refreshItems();
            }
            break;
            /* Sort By Ends Here */

            /* Sort Order */
            case R.id.action_ascending: {
                sortPreferences.setSortOrder(sortOrderValues[0]);
                sortDirectories(adapter.getItems());
                adapter.refreshItems();
            }
            break;
            case R.id.action_descending: {
                sortPreferences.setSortOrder(sortOrderValues[1]);
                sortDirectories(adapter.getItems());
                adapter.refreshItems();
            }
            break;
            /* Sort Order Ends Here */

            case R.id.action_settings: {
                Intent i = new Intent(activityRef.get(), SettingsActivity.class);
                // Started from the activity, so the result with code 261 goes to the activity
                // rather than this fragment.
                activityRef.get().startActivityForResult(i, 261);
            }
            break;

            case R.id.action_search:
                // Search opens the same list fragment as a directory tap, but with -1 and true
                // instead of a directory id and false.
                activityRef.get().getSupportFragmentManager().beginTransaction().addToBackStack("directory_search_fragment").replace(R.id.lyt_fragment,
                        MediaListFragment.newInstance(sortPreferences.isAudioPlayer() ? 3 : 1, -1, true),
                        "directory_search_fragment").commit();
                break;

            case R.id.action_refresh:
                // A manual refresh passes true, as the missing-directory path does, while
                // swipe-to-refresh passes false.
                activityRef.get().startWorkerService(true);
                break;

            case R.id.action_about: {
                Intent i = new Intent(activityRef.get(), AboutActivity.class);
                // AboutActivity reads the launch_mode extra to choose which content to show; the
                // next two cases differ only in the code passed.
                i.putExtra("launch_mode", AboutActivity.LaunchMode.About.getCode());
                startActivity(i);
            }
            break;

            case R.id.action_legal: {
                Intent i = new Intent(activityRef.get(), AboutActivity.class);
                i.putExtra("launch_mode", AboutActivity.LaunchMode.LegalStatement.getCode());
                startActivity(i);
            }
            break;

            case R.id.action_policy: {
                Intent i = new Intent(activityRef.get(), AboutActivity.class);
                i.putExtra("launch_mode", AboutActivity.LaunchMode.PrivacyPolicy.getCode());
                startActivity(i);
            }
            break;
        }
        // The super result is returned for every item, including those handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.menu_cab_directories, menu);
        // The drawer is locked closed while the action mode is active, and unlocked in
        // onDestroyActionMode.
        activityRef.get().setDrawerLock(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Title shows selected over total, for example 3/10 with three of ten directories
        // selected.
        mode.setTitle(adapter.getSelectedCount() + "/" + adapter.getItemCount());
        return true;
    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {

        /* Selected Items */
        final List<Integer> selectedItems = adapter.getSelectedItems();
        // The first selected entry is used for the single-selection message and details; the
        // selection is non-empty here because the mode ends when the count drops to zero.
        Track directory = adapter.getItems().get(selectedItems.get(0));

        switch (item.getItemId()) {

            case R.id.action_delete:
                AlertDialogFragment.ConfirmDialogBuilder deleteDialog =
                        AlertDialogFragment.ConfirmDialogBuilder.create(activityRef.get())
                                .setTitle("Delete Media")
                                .setTextColor(activityRef.get().getThemedContentColor())
                                .setBackgroundTint(activityRef.get().getBackgroundColor())
                                .setIconRes(R.drawable.ic_delete)
                                .setListener(new AlertDialogFragment.ConfirmDialogListener() {
                                    @Override
                                    public void onDismiss() {
                                    }

                                    @Override
                                    public void onPositive() {

                                        /* Actual deletion will happen from Database */
                                        List<String> paths = new ArrayList<>();
                                        // The count is taken before the loop because selectedItems
                                        // shrinks on each pass.
                                        int size = selectedItems.size();
                                        // Paths are collected before any rows are removed, while
                                        // the selected positions still point at the right entries.
                                        for (int i : selectedItems) paths.add(directories.get(i).getPath());
                                        for (int i = 0; i < size; i++) {
                                            // Removing the largest remaining index first keeps
                                            // smaller positions valid; with selection [1, 4, 2]
                                            // the rows go in order 4, 2, 1.
                                            Integer indexToBeRemoved = Collections.max(selectedItems);
                                            final int index = selectedItems.indexOf(indexToBeRemoved);
                                            selectedItems.remove(index);
                                            adapter.removeItem(indexToBeRemoved);
                                        }
                                        // The database deletion runs off the main thread;
                                        // finishing the mode then clears the selection and unlocks
                                        // the drawer.
                                        new DeleteDirectoriesTask(DirectoryFragment.this).execute(paths);
                                        mode.finish();
                                    }

                                    @Override
                                    public void onNegative() {
                                    }
                                });

                // One selection names the directory; several list every selected title, one per
                // line.
                if(selectedItems.size() == 1)
                    deleteDialog.setMessage("Are you sure you want to delete directory \"" + directory.getTitle() + "\"?");
                else {
                    StringBuilder builder = new StringBuilder("Are you sure you want to delete " + selectedItems.size() + " selected directories? i.e.\n");
                    for(int index : selectedItems) builder.append("\"").append(adapter.getItems().get(index).getTitle()).append("\"\n");
                    deleteDialog.setMessage(builder.toString());
                }

                deleteDialog.show();

                break;

            case R.id.action_details:

                DetailsDialogFragment.DetailsDialogBuilder dialog =
                        DetailsDialogFragment.DetailsDialogBuilder.create(activityRef.get())
                                .setTitle(getString(R.string.heading_directory_detail))
                                .setTextColor(activityRef.get().getThemedContentColor())
                                .setBackgroundTint(activityRef.get().getBackgroundColor())
                                .setDetailsIcon(R.drawable.icd_details)
                                .setNotCancelable(false)
                                .setListener(new DetailsDialogFragment.DetailsListener() {
                                });

                // One directory shows name, path, modified time and audio-plus-video size; several
                // show the count and the summed size.
                if (selectedItems.size() == 1) {
                    dialog.addRow("Name: ", directory.getTitle())
                            .addRow("Path: ", directory.getPath())
                            .addRow("Modified: ", TimeUtils.formatDateTime(directory.getLastModified()))
                            .addRow("Size: ", FormatUtils.formatSize(directory.getAudioSize() + directory.getVideoSize(), false));
                } else {
                    // A long accumulator holds the total so that adding the sizes of many
                    // directories cannot overflow an int.
                    long size = 0L;
                    dialog.addRow("Selected: ", String.valueOf(selectedItems.size()));

                    for (Integer i : selectedItems) {
                        Track t = adapter.getItems().get(i);
                        size += (t.getAudioSize() + t.getVideoSize());
                    }

                    dialog.addRow("Total Size: ", FormatUtils.formatSize(size, false));
                }
                dialog.show();
                break;
        }

        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Resetting to null lets the next long press start a fresh mode and returns taps to
        // opening directories.
        actionMode = null;
        adapter.clearSelection();
        activityRef.get().setDrawerLock(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public void stopRefreshing() {
        // Public so the host can end the swipe indicator once the refresh work started from this
        // list is done.
        binding.swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Runs the deletion for a list of directory paths in the background.
     */
    public static final class DeleteDirectoriesTask extends AsyncTask<List<String>, Void, Void> {

        private WeakReference<DirectoryFragment> fragmentRef;
        // Taken at the start, so the deletion still runs when the fragment is collected first.
        private final Context context;
        /**
         * Taken from the fragment at construction, like the context, so the task does not need the
         * fragment later.
         */
        private final MediaDao database;

        DeleteDirectoriesTask(DirectoryFragment f) {
            fragmentRef = new WeakReference<>(f);
            context = f.activityRef.get().getApplicationContext();
            database = f.database;
        }

        @Override
        protected void onPreExecute() {
        }

        @SafeVarargs
        @Override
        protected final Void doInBackground(List<String>... params) {
            // Only the first list argument is used; the folders are scanned, and then their rows
            // are deleted from the database by path.
            new FolderScanner(context).scanFolders(params[0]);
            database.deleteDirectoriesByPath(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
        }
    }

}
