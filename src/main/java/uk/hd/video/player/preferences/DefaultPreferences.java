/*
 * Reads and writes app settings in the default shared preferences, taking every key from a string
 * resource and every default from a resource array entry at a fixed index. Getters go through
 * BasePreferences, which writes the default on the first read of a missing key. Later reads
 * therefore return the stored value even if the resource default changes.
 */
package uk.hd.video.player.preferences;

import android.content.Context;

import java.lang.ref.WeakReference;

import uk.hd.video.player.R;

/**
 * Read or write values to application's default preferences.
 */
public final class DefaultPreferences extends BasePreferences {
	/**
	 * Held weakly, but every accessor calls get() and dereferences the result, so the Context must
	 * still be alive whenever an accessor runs.
	 */
	private WeakReference<Context> context;

	/**
	 * Constructor.
	 *
	 * @param ctx Context.
	 */
	public DefaultPreferences(Context ctx) {
		// Passing true selects the default shared preferences rather than the named file.
		super(ctx, true);
		context = new WeakReference<>(ctx);
	}

	/*-------------------------------------  Application Section  -----------------------------------------*/

	public final String getTheme() {
		// Defaults to the third entry of the theme options array.
		return getString(context.get().getString(R.string.pref_theme_key),
				context.get().getResources().getStringArray(R.array.pref_theme_options)[2]);
	}

	public final boolean isAudioPlayer() {
		// Returns true on a first read, because getBoolean stores this default before reading and
		// apply makes it visible in memory at once.
		return getBoolean(context.get().getString(R.string.pref_audio_player_key), true);
	}

	public final boolean isRememberMediaSettings() {
		return getBoolean(context.get().getString(R.string.pref_remember_media_settings_key), true);
	}

	public final boolean isShowLastPlayedStatus() {
		return getBoolean(context.get().getString(R.string.pref_show_last_played_status_key), true);
	}

	public final String getResumeMedia() {
		return getString(context.get().getString(R.string.pref_resume_media_key),
				context.get().getResources().getStringArray(R.array.pref_resume_media)[2]);
	}

	/*-----------------------------------  Filter & Shortcut Section  ---------------------------------------*/

	/**
	 * @param value Media view mode.
	 */
	public final void setMediaView(int value) {
		putInt(context.get().getString(R.string.pref_media_view_key), value);
	}

	/**
	 * @return Media view mode.
	 */
	public final int getMediaView() {
		// The default is the first entry of the media view array, and setMediaView overwrites it
		// under the same key.
		return getInt(context.get().getString(R.string.pref_media_view_key),
				context.get().getResources().getIntArray(R.array.pref_media_view)[0]);
	}

	/**
	 * @param value Sort media property.
	 */
	public final void setSortBy(int value) {
		putInt(context.get().getString(R.string.pref_sort_by_key), value);
	}

	/**
	 * @return Sort media property.
	 */
	public final int getSortBy() {
		return getInt(context.get().getString(R.string.pref_sort_by_key),
				context.get().getResources().getIntArray(R.array.pref_sort_by)[2]);
	}

	/**
	 * @param value Sort order.
	 */
	public final void setSortOrder(int value) {
		putInt(context.get().getString(R.string.pref_sort_order_key), value);
	}

	/**
	 * @return Sort order.
	 */
	public final int getSortOrder() {
		return getInt(context.get().getString(R.string.pref_sort_order_key),
				context.get().getResources().getIntArray(R.array.pref_sort_by)[1]);
	}
}
