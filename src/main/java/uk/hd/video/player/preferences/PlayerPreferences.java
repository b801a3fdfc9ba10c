package uk.hd.video.player.preferences;

import android.content.Context;

import java.lang.ref.WeakReference;

import uk.hd.video.player.R;

/**
 * Read or write values to application's normal preferences.
 */
public final class PlayerPreferences extends BasePreferences {

	/**
	 * Held weakly; accessors call get() unchecked, so the Context must outlive every use of this
	 * object.
	 */
	private WeakReference<Context> context;

	/**
	 * Constructor.
	 *
	 * @param ctx Context.
	 */
	public PlayerPreferences(Context ctx) {
		// false selects the private "player4k" file, so these keys are stored apart from
		// DefaultPreferences.
		super(ctx, false);
		context = new WeakReference<>(ctx);
	}

	/*-------------------------------------  Player Section  -----------------------------------------*/

	/**
	 * @param value Screen orientation.
	 */
	public final void setScreenRotation(int value) {
		putInt(context.get().getString(R.string.pref_screen_rotation_key), value);
	}

	/**
	 * @return Screen orientation.
	 */
	public final int getScreenRotation() {
		// Default is entry 0 of pref_screen_rotation; as with every getter here, a missing key is
		// written back with that default on first read.
		return getInt(context.get().getString(R.string.pref_screen_rotation_key),
				context.get().getResources().getIntArray(R.array.pref_screen_rotation)[0]);
	}

	/**
	 * @param value Video screen resize mode.
	 */
	public final void setScreenResize(int value) {
		putInt(context.get().getString(R.string.pref_screen_resize_key), value);
	}

	/**
	 * @return Video screen resize mode.
	 */
	public final int getScreenResize() {
		return getInt(context.get().getString(R.string.pref_screen_resize_key),
				context.get().getResources().getIntArray(R.array.pref_screen_resize)[0]);
	}

	/**
	 * @param value Player repeat mode.
	 */
	public final void setRepeatMode(int value) {
		putInt(context.get().getString(R.string.pref_repeat_mode_key), value);
	}

	/**
	 * @return Player repeat mode.
	 */
	public final int getRepeatMode() {
		// Default is entry 1, so pref_repeat_mode needs at least two entries.
		return getInt(context.get().getString(R.string.pref_repeat_mode_key),
				context.get().getResources().getIntArray(R.array.pref_repeat_mode)[1]);
	}

	/**
	 * @param isEnabled Whether or not to enable background mode.
	 */
	public final void setBackgroundMode(boolean isEnabled) {
		putBoolean(context.get().getString(R.string.pref_background_mode_key), isEnabled);
	}

	public final boolean isBackgroundMode() {
		return getBoolean(context.get().getString(R.string.pref_background_mode_key), false);
	}

	/**
	 * @param isEnabled Whether or not to enable night mode.
	 */
	public final void setNightMode(boolean isEnabled) {
		putBoolean(context.get().getString(R.string.pref_night_mode_key), isEnabled);
	}

	public final boolean isNightMode() {
		return getBoolean(context.get().getString(R.string.pref_night_mode_key), false);
	}

	/**
	 * @param isEnabled Whether or not to mute volume.
	 */
	public final void setMuteVolume(boolean isEnabled) {
		putBoolean(context.get().getString(R.string.pref_mute_volume_key), isEnabled);
	}

	public final boolean isMuteVolume() {
		return getBoolean(context.get().getString(R.string.pref_mute_volume_key), false);
	}

	/**
	 * @return Sleep timer time.
	 */
	public final int getSleepTimer() {
		// There is no setter here; 0 is stored and returned while the key has never been written.
		return getInt(context.get().getString(R.string.pref_sleep_timer_key), 0);
	}
}
