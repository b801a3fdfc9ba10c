/*
 * Shows the videos, audio or all media of the device or of one stored directory as a list or grid,
 * and lets the user play, share, delete and inspect them. newInstance packs the type, directory id
 * and search flag into arguments. onCreate reads them and sets up database access and preferences,
 * then onCreateView starts a LoadTask. That task's result is sorted, wrapped in a new MediaAdapter
 * and bound to the recycler view. A long click opens a contextual action mode whose handlers share
 * the adapter's selection, and a player result sets pendingRefresh for onResume to act on.
 */
package uk.hd.video.player.Ui.directories;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.databinding.DataBindingUtil;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uk.hd.video.player.Activities.MainActivity;
import uk.hd.video.player.Activities.PlayerActivity;
import uk.hd.video.player.R;
import uk.hd.video.player.Ui.dialog.AlertDialogFragment.ConfirmDialogBuilder;
import uk.hd.video.player.Ui.dialog.AlertDialogFragment.ConfirmDialogListener;
import uk.hd.video.player.Ui.dialog.DetailsDialogFragment.DetailsDialogBuilder;
import uk.hd.video.player.Ui.dialog.DetailsDialogFragment.DetailsListener;
import uk.hd.video.player.adapter.MediaAdapter;
import uk.hd.video.player.database.MediaDao;
import uk.hd.video.player.library.MediaStoreQuery;
import uk.hd.video.player.databinding.NoResultsBinding;
import uk.hd.video.player.model.Bookmark;
import uk.hd.video.player.model.LocalMedia;
import uk.hd.video.player.model.MediaItem;
import uk.hd.video.player.model.PlaylistManager;
import uk.hd.video.player.model.Track;
import uk.hd.video.player.util.DrawableUtils;
import uk.hd.video.player.util.FormatUtils;
import uk.hd.video.player.util.ScreenUtils;
import uk.hd.video.player.preferences.DefaultPreferences;

/**
 * Implements ActionMode.Callback itself, so the contextual bar started on a long click calls back
 * into this fragment's selection handling.
 */
public final class MediaListFragment extends Fragment implements ActionMode.Callback {

    /**
     * List from the last load, sorted in place by sortMedia; it becomes the player's playlist, and
     * indexOf on it gives the start position.
     */
    private List<MediaItem> mediaList;
    /**
     * Held weakly so the fragment does not keep its activity alive; each use dereferences it with
     * get().
     */
    private WeakReference<MainActivity> activity;
    private MediaAdapter adapter;
    /**
     * Set only while the contextual selection bar is shown and reset to null in
     * onDestroyActionMode; while it is set, a tap toggles selection instead of playing.
     */
    private ActionMode actionMode;
    private SearchView searchView;
    private NoResultsBinding binding2;
    private MediaDao mediaDatabase;
    /**
     * Directory row looked up by directoryId; it stays null for a device-wide list or a failed
     * lookup, and onResume then does not use its title.
     */
    private Track directory;
    /**
     * Stored preference values picked by menu position in onOptionsItemSelected: sort-by index 0
     * name, 1 size, 2 date added; order index 0 ascending, 1 descending; view index 0 when
     * switching to list, 1 to grid.
     */
    private int[] sortByValues;
    private int[] sortOrderValues;
    private int[] viewModeValues;
    private DefaultPreferences settings;
    /**
     * Set when the player returns RESULT_OK; onResume leaves the screen and restarts the worker
     * service if the list is then empty, and clears the flag either way.
     */
    private boolean pendingRefresh;
    /**
     * directoryId is -1 for a device-wide list; mediaType is 1 for videos, 2 for audio and 3 for
     * all media, as LoadTask queries them.
     */
    private int directoryId, mediaType;
    /**
     * When true, the search view opens expanded and closing it goes back out of this screen.
     */
    private boolean openSearch;

    /**
     * Arguments go into a Bundle so the framework can restore them when it recreates the fragment;
     * onCreate reads them back under the same keys.
     */
    public static MediaListFragment newInstance(int type, int directoryId, boolean openSearch) {
        MediaListFragment fragment = new MediaListFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putInt("directory_id", directoryId);
        args.putBoolean("open_search", openSearch);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the ints stay 0, which matches no media type, so loadMedia starts no
        // task.
        if (args != null) {
            mediaType = args.getInt("type");
            directoryId = args.getInt("directory_id");
            openSearch = args.getBoolean("open_search");
        }
        // The host must be MainActivity; any other activity makes this cast throw
        // ClassCastException.
        activity = new WeakReference<>((MainActivity) getActivity());
        mediaDatabase = new MediaDao(activity.get().getApplicationContext());
        settings = new DefaultPreferences(activity.get());
        viewModeValues = activity.get().getResources().getIntArray(R.array.pref_media_view);
        sortByValues = activity.get().getResources().getIntArray(R.array.pref_sort_by);
        sortOrderValues = activity.get().getResources().getIntArray(R.array.pref_sort_order);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding2 = DataBindingUtil.inflate(inflater, R.layout.fragment_media_items, container,
                false);
        // Tints the empty-search icon with the activity's themed content color.
        binding2.noResultsImage.setImageDrawable(DrawableUtils.tint(ContextCompat.getDrawable(activity.get(),
                R.drawable.ic_no_search_results), activity.get().getThemedContentColor()));

        // A directory id whose row is missing shows a message and restarts the worker service
        // instead of loading anything.
        if (directoryId != -1) {
            directory = mediaDatabase.getDirectoryById(directoryId);
            if (directory == null) {
                Toast.makeText(activity.get(), "Directory does not exists.", Toast.LENGTH_LONG).show();
                activity.get().startWorkerService(true);
            } else {
                loadMedia(mediaType);
            }
        } else {
            loadMedia(mediaType);
        }
        return binding2.getRoot();
    }





    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A device-wide list gets a fixed title per media type; a directory list gets the
        // directory's title.
        if (directoryId == -1) {
            switch (mediaType) {
                case 1:
                    activity.get().setToolbarTitle(getString(R.string.nav_all_videos));
                    break;
                case 2:
                    activity.get().setToolbarTitle(getString(R.string.nav_all_audios));
                    break;
                case 3:
                    activity.get().setToolbarTitle(getString(R.string.nav_all_media));
                    break;
            }
        } else if (directory != null) {
            activity.get().setToolbarTitle(directory.getTitle());
        }

        // onActivityResult runs before onResume, so the flag set there is seen here on return from
        // the player.
        if (pendingRefresh) {
            if (mediaList == null || mediaList.isEmpty()) {
                activity.get().onBackPressed();
                activity.get().startWorkerService(true);
            }
            pendingRefresh = false;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the grid depends on orientation, so a list keeps its manager; a new grid manager
        // gets 5 columns in landscape and 3 in portrait.
        if (settings.getMediaView() == 2) {
            GridLayoutManager mLayoutManager;
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mLayoutManager = new GridLayoutManager(activity.get(), 5);
            } else {
                mLayoutManager = new GridLayoutManager(activity.get(), 3);
            }
            binding2.recyclerView.setLayoutManager(mLayoutManager);
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 12142 is the request code used when launching the player
        if (resultCode == Activity.RESULT_OK && requestCode == 12142) {
            // Read in onResume, which decides whether to leave the screen.
            pendingRefresh = true;
            List<Integer> playedIndices = data.getIntegerArrayListExtra("played_indexes");
            if (adapter != null && playedIndices != null && !playedIndices.isEmpty()) {
                adapter.reloadStates(playedIndices);
            }
        }

    }

    /**
     * Starts a background LoadTask with the type and directory id; a type outside 1 to 3 starts
     * nothing. Because the task replaces mediaList, adapter and layout, this also serves as the
     * reload after a deletion.
     */
    private void loadMedia(int mediaType) {
        LoadTask loadTask = new LoadTask(this);
        switch (mediaType) {
            case 1:
                loadTask.execute(1, directoryId);
                break;
            case 2:
                loadTask.execute(2, directoryId);
                break;
            case 3:
                loadTask.execute(3, directoryId);
                break;
        }
    }

    /**
     * The boolean picks list rows when the view preference is 1 and grid cells otherwise, so
     * switching views needs a new adapter.
     */
    private void createAdapter(List<MediaItem> list) {
        adapter = new MediaAdapter(activity.get(), list, settings.getMediaView() == 1);
    }

    /**
     * Binds the current adapter to the recycler view with a manager that matches the view
     * preference, then wires the click and filter listeners. createAdapter must run first, because
     * this reads the adapter field.
     */
    private void setupRecyclerView() {
        LinearLayoutManager mLayoutManager;
        if (settings.getMediaView() == 1) {
            mLayoutManager = new LinearLayoutManager(activity.get());
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        } else {
            // The grid width follows the orientation, as in onConfigurationChanged and the
            // adapter's margins: 5 columns in landscape, 3 in portrait.
            if (ScreenUtils.isLandscape(activity.get())) {
                mLayoutManager = new GridLayoutManager(activity.get(), 5);
            } else {
                mLayoutManager = new GridLayoutManager(activity.get(), 3);
            }
        }

        binding2.recyclerView.setAdapter(adapter);
        binding2.recyclerView.setLayoutManager(mLayoutManager);
        ViewCompat.setNestedScrollingEnabled(binding2.recyclerView, false);
        adapter.setListener(new MediaAdapter.MediaItemListener() {

            @Override
            public void onItemClick(int position, MediaItem clickedItem) {
                // With the mode open, a tap toggles selection. Deselecting the last item finishes
                // the mode, and onDestroyActionMode then clears the selection.
                if (actionMode != null) {
                    adapter.toggleSelection(position, clickedItem.getPath());
                    actionMode.invalidate();
                    if (adapter.getSelectedCount() == 0) {
                        actionMode.finish();
                    } else {
                        // The contextual item at position 4 is relabelled: deselect all when every
                        // item is selected, select all otherwise.
                        if (adapter.getItemCount() == adapter.getSelectedCount()) {
                            actionMode.getMenu().getItem(4).setTitle(getString(R.string.action_deselect_all));
                        } else {
                            actionMode.getMenu().getItem(4).setTitle(getString(R.string.action_select_all));
                        }
                    }
                } else {
                    // Playback needs the file on disk. The whole mediaList becomes the playlist,
                    // and the clicked item's index is the start position; tapping the third item
                    // passes media_index 2. A missing file shows a message and restarts the worker
                    // service instead.
                    if (clickedItem.getPath() != null && new File(clickedItem.getPath()).exists()) {
                        PlaylistManager.getInstance().setIndex(directoryId);
                        PlaylistManager.setItems(mediaList);
                        Intent intent = new Intent(activity.get(), PlayerActivity.class);
                        intent.putExtra("media_index", mediaList.indexOf(clickedItem));
                        activity.get().startActivityForResultAnimated(intent, 12142);
                    } else {
                        Toast.makeText(activity.get(), "Media file does not exists.", Toast.LENGTH_LONG).show();
                        activity.get().startWorkerService(true);
                    }
                }
            }

            @Override
            public void onItemLongClick(int position, MediaItem clickedItem) {
                // Only the first long click opens the mode; the title shows selected over total,
                // for example 1/12.
                if (actionMode == null) {
                    adapter.toggleSelection(position, clickedItem.getPath());
                    actionMode = activity.get().startActionMode(MediaListFragment.this);
                    actionMode.setTitle(adapter.getSelectedCount() + "/" + adapter.getItemCount());
                }
            }
        });

        // Runs after filtering: with zero matches the no-results layout replaces the list, and the
        // list is shown again only if the no-results layout was visible.
        adapter.setFilterListener(() -> {
            if (adapter.getItemCount() == 0) {
                binding2.noResultsLayout.setVisibility(View.VISIBLE);
                binding2.recyclerView.setVisibility(View.INVISIBLE);
            } else {
                if (binding2.noResultsLayout.getVisibility() == View.VISIBLE) {
                    binding2.noResultsLayout.setVisibility(View.GONE);
                    binding2.recyclerView.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_media, menu);
    }

    /**
     * Brings the menu in line with the stored preferences each time it is prepared. A sort-by
     * value other than 1 or 2 checks date added, and an order other than 1 checks descending.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem gridListItem = menu.findItem(R.id.action_list_grid);
        if (settings.getMediaView() == 1) {
            gridListItem.setTitle(R.string.action_list_view);
            gridListItem.setIcon(R.drawable.ic_list);
        } else {
            gridListItem.setTitle(R.string.action_grid_view);
            gridListItem.setIcon(R.drawable.ic_grid);
        }

        if (settings.getSortBy() == 1) {
            menu.findItem(R.id.action_by_name).setChecked(true);
        } else if (settings.getSortBy() == 2) {
            menu.findItem(R.id.action_by_size).setChecked(true);
        } else {
            menu.findItem(R.id.action_by_date_added).setChecked(true);
        }

        if (settings.getSortOrder() == 1) {
            menu.findItem(R.id.action_ascending).setChecked(true);
        } else {
            menu.findItem(R.id.action_descending).setChecked(true);
        }

        MenuItem searchItem = menu.findItem(R.id.action_search);
        // searchView is reassigned on each prepare, and closeSearch acts on that instance.
        searchView = (SearchView) searchItem.getActionView();
        ImageView searchIcon = searchView.findViewById(R.id.search_button);
        searchIcon.setImageResource(R.drawable.ic_search);

        if (directoryId != -1) {
            searchView.setQueryHint("Search this directory");
        } else {
            searchView.setQueryHint("Search this device");
        }

        searchView.setFocusable(false);
        // Both submit and each text change filter the adapter, so results update while typing. The
        // null checks cover queries typed before the first load finishes.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (adapter != null)
                    adapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                if (adapter != null)
                    adapter.getFilter().filter(query);
                return false;
            }
        });

        // Opened from a search entry point, the view starts expanded; its close listener goes back
        // out of the screen, and returning true consumes the close.
        if (openSearch) {
            searchView.setIconified(false);
            searchView.setOnCloseListener(() -> {
                activity.get().onBackPressed();
                return true;
            });
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The view toggle stores a value and then rebuilds the adapter and layout from mediaList.
        switch (item.getItemId()) {
            case R.id.action_list_grid:
                if (settings.getMediaView() != 1) {
                    item.setTitle(R.string.action_list_view);
                    item.setIcon(R.drawable.ic_list);
                    settings.setMediaView(viewModeValues[0]);
                } else {
                    item.setTitle(R.string.action_grid_view);
                    item.setIcon(R.drawable.ic_grid);
                    settings.setMediaView(viewModeValues[1]);
                }
                // List or grid is fixed when the adapter is constructed, so the toggle needs a
                // fresh adapter.
                createAdapter(mediaList);
                setupRecyclerView();
                break;
            // Each sort choice stores its value first, because sortMedia reads the field and order
            // back from settings; then the adapter's items are re-sorted in place and refreshed.
            case R.id.action_by_name:
                settings.setSortBy(sortByValues[0]);
                sortMedia(adapter.getItems());
                adapter.refresh();
                break;
            case R.id.action_by_size:
                settings.setSortBy(sortByValues[1]);
                sortMedia(adapter.getItems());
                adapter.refresh();
                break;
            case R.id.action_by_date_added:
                settings.setSortBy(sortByValues[2]);
                sortMedia(adapter.getItems());
                adapter.refresh();
                break;
            case R.id.action_ascending:
                settings.setSortOrder(sortOrderValues[0]);
                sortMedia(adapter.getItems());
                adapter.refresh();
                break;
            case R.id.action_descending:
                settings.setSortOrder(sortOrderValues[1]);
                sortMedia(adapter.getItems());
                adapter.refresh();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        // Items of this menu are addressed by position: 0 and 1 in onPrepareActionMode, 4 in the
        // tap handler.
        actionMode.getMenuInflater().inflate(R.menu.menu_cab_media, menu);
        // The drawer is locked closed while the contextual bar is open, and onDestroyActionMode
        // unlocks it.
        activity.get().setDrawerLock(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // The first two contextual items are shown for a single selection and hidden for several;
        // with zero selected their visibility is left unchanged.
        if (adapter.getSelectedCount() == 1) {
            menu.getItem(0).setVisible(true);
            menu.getItem(1).setVisible(true);
        } else if (adapter.getSelectedCount() > 1) {
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
        }
        actionMode.setTitle(adapter.getSelectedCount() + "/" + adapter.getItemCount());
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        // The first selected key gives the item that play, share and the single-item cases of
        // delete and details use. The multi-item paths walk all keys.
        final List<String> selectedKeys = adapter.getSelectedKeys();
        MediaItem item = adapter.findItem(selectedKeys.get(0));

        switch (menuItem.getItemId()) {

            case R.id.action_select_deselect:
                // When all items are already selected, the toggle clears the selection and closes
                // the mode; otherwise it selects all and relabels itself.
                if (adapter.getItemCount() == adapter.getSelectedCount()) {
                    adapter.clearSelection();
                    actionMode.finish();
                } else {
                    adapter.selectAll();
                    actionMode.invalidate();
                    menuItem.setTitle(getString(R.string.action_deselect_all));
                }
                break;
            case R.id.action_play:
                // Plays the first selected item the same way a tap does, then closes the mode
                // whether or not the file exists.
                if (item.getPath() != null && new File(item.getPath()).exists()) {
                    PlaylistManager.getInstance().setIndex(directoryId);
                    PlaylistManager.setItems(mediaList);
                    Intent intent = new Intent(activity.get(), PlayerActivity.class);
                    intent.putExtra("media_index", mediaList.indexOf(item));
                    activity.get().startActivityForResultAnimated(intent, 12142);
                } else {
                    Toast.makeText(activity.get(), "Media file does not exists.", Toast.LENGTH_LONG).show();
                    activity.get().startWorkerService(true);
                }
                actionMode.finish();
                break;
            case R.id.action_share:
                // The file is scanned first so the media store can supply a content Uri;
                // ShareScanListener then passes that Uri to shareMedia.
                MediaScannerConnection.scanFile(activity.get(),
                        new String[]{item.getPath()}, null, new ShareScanListener(this, item));
                break;
            case R.id.action_delete:
                ConfirmDialogBuilder b = ConfirmDialogBuilder.create(activity.get())
                        .setTitle("Delete Media")
                        .setTextColor(activity.get().getThemedContentColor())
                        .setBackgroundTint(activity.get().getBackgroundColor())
                        .setIconRes(R.drawable.ic_delete)
                        .setListener(new ConfirmDialogListener() {
                            @Override
                            public void onPositive() {
                                // Ids are collected before finish(), because its
                                // onDestroyActionMode clears the adapter selection.
                                List<Long> mediaIds = new ArrayList<>();
                                for (String key : selectedKeys) {
                                    mediaIds.add(adapter.findItem(key).getId());
                                }
                                new DeleteTask(MediaListFragment.this).execute(mediaIds);
                                actionMode.finish();
                            }

                            @Override
                            public void onNegative() {

                            }

                            @Override
                            public void onDismiss() {

                            }
                        });

                // One item is named in the question; for several, the count is followed by one
                // quoted title per line. Two items give the count line and then two titles.
                if (selectedKeys.size() == 1) {
                    b.setMessage("Are you sure you want to delete \"" + item.getTitle() + "\"?");
                } else {
                    StringBuilder builder = new StringBuilder("Are you sure you want " +
                            "to delete " + selectedKeys.size() + " selected media items? i.e.\n");
                    for (String key : selectedKeys) {
                        builder.append("\"");
                        builder.append(adapter.findItem(key).getTitle());
                        builder.append("\"\n");
                    }
                    b.setMessage(builder.toString());
                }
                b.show();
                break;
            case R.id.action_details:
                DetailsDialogBuilder detailsDialogBuilder = DetailsDialogBuilder.create(activity.get())
                        .setTitle(getString(R.string.heading_media_detail))
                        .setTextColor(activity.get().getThemedContentColor())
                        .setBackgroundTint(activity.get().getBackgroundColor())
                        .setDetailsIcon(R.drawable.icd_details)
                        .setNotCancelable(false)
                        .setListener(new DetailsListener() {
                        });

                // For one item the dialog lists its file facts, plus resolution when the type is 1
                // or artist and album when it is 2, after casting to LocalMedia or Bookmark.
                if (selectedKeys.size() == 1) {

                    detailsDialogBuilder.addRow("Name: ", item.getTitle())
                            .addRow("Path: ", item.getPath())
                            .addRow("Size: ", item.getSizeText())
                            .addRow("Duration: ", item.getDurationText())
                            .addRow("Date Added: ", item.getDateAddedText())
                            .addRow("Mime: ", item.getMimeType())
                            .addRow("Directory: ", item.getDirectory().getPath());
                    if (item.getType() == 1) {
                        detailsDialogBuilder.addRow("Resolution: ", ((LocalMedia) item).getResolution());
                    } else if (item.getType() == 2) {
                        Bookmark audio = (Bookmark) item;
                        detailsDialogBuilder.addRow("Artist: ", audio.getArtist());
                        detailsDialogBuilder.addRow("Album: ", audio.getAlbum());
                    }
                } else {
                    detailsDialogBuilder.addRow("Selected: ", String.valueOf(selectedKeys.size()));
                    // Several items show the count and the summed size; selected sizes 100, 200
                    // and 300 give 600 before FormatUtils formats it.
                    long totalSize = 0;
                    for (String key : selectedKeys) {
                        totalSize += adapter.findItem(key).getSize();
                    }
                    detailsDialogBuilder.addRow("Total Size: ", FormatUtils.formatSize(totalSize, false));
                }
                detailsDialogBuilder.show();
                break;
        }
        return true;
    }

    /**
     * Called by ShareScanListener with the Uri the scan produced. LocalMedia items are shared as
     * video and all others as audio, through a chooser.
     */
    void shareMedia(MediaItem item, Uri uri) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        if (item instanceof LocalMedia)
            shareIntent.setType("video/*");
        else shareIntent.setType("audio/*");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, item.getTitle());
        shareIntent.putExtra(Intent.EXTRA_TITLE, item.getTitle());
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        activity.get().startActivity(Intent.createChooser(shareIntent, "Share this video"));
    }

    /**
     * Runs however the mode ends, including finish() from the handlers. Clearing the field makes
     * taps play again, the adapter selection is dropped, and the drawer locked in
     * onCreateActionMode is unlocked.
     */
    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        this.actionMode = null;
        adapter.clearSelection();
        activity.get().setDrawerLock(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Sorts in place by the stored field and order: field 1 is the title ignoring case, 2 is size,
     * anything else is date added. Order 1 is ascending; anything else is descending, done by
     * swapping the compared operands. A null list is left untouched.
     */
    private void sortMedia(List<MediaItem> items) {
        if (items == null) {
            return;
        }
        if (settings.getSortOrder() == 1) {
            if (settings.getSortBy() == 1) {
                Collections.sort(items, (mediaItem, mediaItem2) ->
                        mediaItem.getTitle().toLowerCase().compareTo(mediaItem2.getTitle().toLowerCase()));
            } else if (settings.getSortBy() == 2) {
                Collections.sort(items, (mediaItem, mediaItem2) -> {
                    long key1 = mediaItem.getSize();
                    long key2 = mediaItem2.getSize();
                    // Compares explicitly because the difference of two longs need not fit the int
                    // result; sizes 5 and 9 give -1, so the smaller comes first.
                    return key1 < key2 ? -1 : (key1 == key2 ? 0 : 1);
                });
            } else {
                Collections.sort(items, (mediaItem, mediaItem2) -> {
                    long key1 = mediaItem.getDateAdded();
                    long key2 = mediaItem2.getDateAdded();
                    return key1 < key2 ? -1 : (key1 == key2 ? 0 : 1);
                });
            }
        } else {
            if (settings.getSortBy() == 1) {
                Collections.sort(items, (mediaItem, mediaItem2) ->
                        mediaItem2.getTitle().toLowerCase().compareTo(mediaItem.getTitle().toLowerCase()));
            } else if (settings.getSortBy() == 2) {
                Collections.sort(items, (mediaItem, mediaItem2) -> {
                    // The operands are swapped for descending order: sizes 5 and 9 now give 1, so
                    // the larger comes first.
                    long key1 = mediaItem2.getSize();
                    long key2 = mediaItem.getSize();
                    return key1 < key2 ? -1 : (key1 == key2 ? 0 : 1);
                });
            } else {
                Collections.sort(items, (mediaItem, mediaItem2) -> {
                    long key1 = mediaItem2.getDateAdded();
                    long key2 = mediaItem.getDateAdded();
                    return key1 < key2 ? -1 : (key1 == key2 ? 0 : 1);
                });
            }
        }
    }

    /**
     * Returns false after collapsing an expanded search view, and true when there is no search
     * view or it is already collapsed.
     */
    public boolean closeSearch() {
        if (searchView != null && !searchView.isIconified()) {
            searchView.setIconified(true);
            return false;
        } else {
            return true;
        }
    }

    // Loads the media list of the given type, optionally limited to one directory
    private static final class LoadTask
            extends AsyncTask<Integer, Void, List<MediaItem>> {

        /**
         * Held weakly so a pending load does not keep the fragment alive; onPostExecute skips the
         * update once it has been collected.
         */
        private WeakReference<MediaListFragment> fragment;
        // Taken at the start, so the background load does not need the fragment.
        private final MediaDao mediaDatabase;

        LoadTask(MediaListFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
            mediaDatabase = fragment.mediaDatabase;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the activity's progress indicator, which onPostExecute hides again.
            fragment.get().activity.get().setProgressVisibility(View.VISIBLE);
        }

        @Override
        protected List<MediaItem> doInBackground(Integer[] params) {
            // params holds the media type, then the directory id, as loadMedia passes them. An id
            // of -1 picks the device-wide query and any other id the per-directory one; an unknown
            // type returns null.
            switch (params[0]) {
                case 1:
                    return params[1] != -1 ? mediaDatabase
                            .getVideosInDirectory(params[1]) : mediaDatabase.getVideos();
                case 2:
                    return params[1] != -1 ? mediaDatabase
                            .getAudiosInDirectory(params[1]) : mediaDatabase.getAudios();
                case 3:
                    return params[1] != -1 ? mediaDatabase
                            .getMediaInDirectory(params[1]) : mediaDatabase.getAllMedia();
                default:
                    return null;
            }
        }

        @Override
        protected void onPostExecute(List<MediaItem> param) {
            MediaListFragment mediaFragment = fragment.get();
            if (mediaFragment != null) {
                mediaFragment.activity.get().setProgressVisibility(View.GONE);
                // A null result makes the activity handle going back from the directory. Otherwise
                // the list becomes mediaList and is sorted before a new adapter and layout replace
                // the old ones.
                if (param != null) {
                    mediaFragment.mediaList = param;
                    mediaFragment.sortMedia(mediaFragment.mediaList);
                    mediaFragment.createAdapter(param);
                    mediaFragment.setupRecyclerView();
                } else {
                    mediaFragment.activity.get().handleBackFromDirectory();
                }
            }
        }

    }

    // Deletes the given media ids from the media store and the database, then reloads
    public static final class DeleteTask
            extends AsyncTask<List<Long>, Void, Void> {

        /**
         * Held weakly; the reload after deletion is skipped if the fragment has been collected.
         */
        private WeakReference<MediaListFragment> fragment;
        // Taken at the start, so the deletion still runs when the fragment is collected first.
        private final Context context;
        private final MediaDao mediaDatabase;

        DeleteTask(MediaListFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
            context = fragment.activity.get().getApplicationContext();
            mediaDatabase = fragment.mediaDatabase;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(List<Long>[] params) {
            // The same id list is removed from the media store first and then from the app
            // database.
            new MediaStoreQuery(context)
                    .deleteMediaList(params[0]);
            mediaDatabase.deleteMediaByIds(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            MediaListFragment mediaFragment = fragment.get();
            if (mediaFragment != null) {
                // Reloads with the fragment's own type so the deleted items drop out of the list.
                mediaFragment.loadMedia(mediaFragment.mediaType);
            }
        }

    }

}
