/*
 * Shows the playlist's items in a scrolling list inside a dialog and reports the tapped item.
 * MediaQueueDialogBuilder fills a new fragment's fields and build returns it. showQueueDialog then
 * goes through the overridden show, which sets the showing flag that isShowing reports and
 * onDismiss clears. onCreateView styles the layout, binds a MediaQueueAdapter over
 * PlaylistManager's items and scrolls to initialPosition. onStart then sizes the window by screen
 * class.
 */
package uk.hd.video.player.Ui.dialog;

import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.lang.ref.WeakReference;

import uk.hd.video.player.R;
import uk.hd.video.player.adapter.MediaQueueAdapter;
import uk.hd.video.player.databinding.MediaListBinding;
import uk.hd.video.player.model.MediaItem;
import uk.hd.video.player.model.PlaylistManager;
import uk.hd.video.player.util.DrawableUtils;
import uk.hd.video.player.util.ScreenUtils;

public final class MediaQueueDialogFragment extends DialogFragment {
	
	private WeakReference<AppCompatActivity> activityRef;
	
	private MediaListBinding binding;
	
	/**
	 * Set by the builder only, so it is null in a dialog that the system rebuilt.
	 */
	MediaQueueListener listener;
	
	/**
	 * textColor, iconRes and backgroundTint use 0 for not set; initialPosition defaults to 0, the
	 * top of the list.
	 */
	private int textColor;
	private int iconRes;
	private int backgroundTint;
	private int initialPosition;
	
	private boolean showing = false;
	private String title = "";
	private boolean translucentBackground = false;
	private boolean cancelable = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// A dialog rebuilt by the system, as after its activity is recreated, has no builder to
		// set its activity, so it takes the one it is attached to.
		if (activityRef == null) {
			activityRef = new WeakReference<>((AppCompatActivity) getActivity());
		}
		
		binding = DataBindingUtil.inflate(inflater, R.layout.dialog_media_queue, container, false);
		
		Window window = getDialog().getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		
		// Setup text
		binding.titleText.setText(title);
		
		// Set colours
		if (textColor != 0) {
			// Set up the icon if one exists
			if (iconRes != 0) {
				binding.icon.setImageDrawable(
						DrawableUtils.tint(
								ContextCompat.getDrawable(activityRef.get(), iconRes),
								textColor
						)
				);
			}
			else {
				binding.icon.setVisibility(View.GONE);
			}
			
			// Now set the text
			binding.titleText.setTextColor(textColor);
		}
		
		// Set background
		if (backgroundTint != 0) {
			binding.root.setBackground(
					DrawableUtils.tint(
							getResources().getDrawable(R.drawable.bk_dialog),
							backgroundTint
					)
			);
		}
		else if (translucentBackground) {
			binding.root.setBackgroundResource(R.drawable.bk_translucent_outlined);
		}
		
		// Cancelable?
		setCancelable(cancelable);
		
		// Setup adapters
		final MediaQueueAdapter adapter = new MediaQueueAdapter(
				activityRef.get(),
				PlaylistManager.getInstance().getItems()
		);
		
		adapter.setOnItemClickListener(new MediaQueueAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position, MediaItem item) {
				// Alert listener that item has been selected; a rebuilt dialog has none and only
				// closes
				if (listener != null) {
					listener.onItemSelected(position, item);
				}
				
				// Dismiss dialog
				dismiss();
			}
		});
		
		LinearLayoutManager llManager = new LinearLayoutManager(activityRef.get());
		binding.mediaList.setLayoutManager(llManager);
		binding.mediaList.setAdapter(adapter);
		
		// Runs after the adapter is attached, so the position refers to its items.
		binding.mediaList.scrollToPosition(initialPosition);
		
		return binding.getRoot();
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// super.onStart shows the dialog first, so the size set by resize is applied after the
		// window's default layout. This runs on every start.
		resize();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public void show(FragmentManager manager, String tag) {
		if (showing) {
			return;
		}
		
		showing = true;
		super.show(manager, tag);
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		showing = false;
		super.onDismiss(dialog);
	}
	
	public void showQueueDialog() {
		show(activityRef.get().getSupportFragmentManager(), "media_queue_dialog_fragment");
	}
	
	/**
	 * Sizes the window as fractions of the display, truncated to whole pixels. When
	 * ScreenUtils.isTablet is true it is 90% wide and 50% tall, otherwise 55% wide and 70% tall.
	 * For example, a 1000-pixel-wide display gives 900 pixels on a tablet and 550 otherwise.
	 */
	public void resize() {
		Window window = getDialog().getWindow();
		if (window != null) {
			int width, height;
			if (ScreenUtils.isTablet(activityRef.get())) {
				// Tablet
				width = (int) (ScreenUtils.getWidth(activityRef.get(), ScreenUtils.Dimension.DISPLAY) * 0.9);
				height = (int) (ScreenUtils.getHeight(activityRef.get(), ScreenUtils.Dimension.DISPLAY) * 0.5);
			}
			else {
				// Phone
				width = (int) (ScreenUtils.getWidth(activityRef.get(), ScreenUtils.Dimension.DISPLAY) * 0.55);
				height = (int) (ScreenUtils.getHeight(activityRef.get(), ScreenUtils.Dimension.DISPLAY) * 0.7);
			}
			window.setLayout(width, height);
		}
	}
	
	/**
	 * True from show until onDismiss, so callers can check before opening the dialog again.
	 */
	public boolean isShowing() {
		return showing;
	}
	
	// Builder
	public static final class MediaQueueDialogBuilder {
		
		private MediaQueueDialogFragment fragment;
		
		private MediaQueueDialogBuilder() {}
		
		public static MediaQueueDialogBuilder create(AppCompatActivity activity) {
			MediaQueueDialogBuilder builder = new MediaQueueDialogBuilder();
			
			builder.fragment = new MediaQueueDialogFragment();
			builder.fragment.activityRef = new WeakReference<>(activity);
			
			return builder;
		}
		
		public MediaQueueDialogBuilder setTitle(String title) {
			fragment.title = title;
			return this;
		}
		
		public MediaQueueDialogBuilder setTextColor(int textColor) {
			fragment.textColor = textColor;
			return this;
		}
		
		public MediaQueueDialogBuilder setTranslucentBackground(boolean b) {
			fragment.translucentBackground = b;
			return this;
		}
		
		public MediaQueueDialogBuilder setInitialPosition(int initialPosition) {
			fragment.initialPosition = initialPosition;
			return this;
		}
		
		public MediaQueueDialogBuilder setListener(MediaQueueListener listener) {
			fragment.listener = listener;
			return this;
		}
		
		/**
		 * Returns the configured fragment without showing it. showQueueDialog then shows it
		 * through the activity that create stored.
		 */
		public MediaQueueDialogFragment build() {
			return fragment;
		}
	}
	
	/**
	 * Receives the position and item that the adapter reports for the tapped row, just before the
	 * dialog dismisses.
	 */
	public interface MediaQueueListener {
		void onItemSelected(int position, MediaItem item);
	}
}
