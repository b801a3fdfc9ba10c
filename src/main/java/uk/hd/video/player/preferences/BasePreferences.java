package uk.hd.video.player.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Base class for reading and writing app preferences.
 */
public abstract class BasePreferences {
	/**
	 * Always assigned in the constructor; the getters use it without a null check.
	 */
	private SharedPreferences prefs;

	/**
	 * Constructor with default or normal preference.
	 *
	 * @param context   Context.
	 * @param isDefault Whether to get the default application preference.
	 */
	BasePreferences(Context context, boolean isDefault) {
		if (isDefault) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		} else {
			// Fixed file name; renaming it would leave values saved earlier in the old file.
			prefs = context.getSharedPreferences("player4k", Context.MODE_PRIVATE);
		}
	}

	/**
	 * Insert boolean preferences.
	 *
	 * @param key   preference name
	 * @param value preference value
	 */
	final void putBoolean(String key, boolean value) {
		// Writers ignore a null key; readers do not check the key.
		if (key == null) {
			return;
		}

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(key, value);
			editor.apply();
		}
	}

	/**
	 * Read boolean preferences.
	 *
	 * @param key          preference name
	 * @param defaultValue default preference value
	 * @return preference value
	 */
	final boolean getBoolean(String key, boolean defaultValue) {
		// A missing key is stored with the default so later reads see the same value. apply()
		// updates the in-memory values at once, so the read below already returns defaultValue
		// even though false is passed.
		if (!prefs.contains(key)) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(key, defaultValue);
			editor.apply();
		}

		return prefs.getBoolean(key, false);
	}

	/**
	 * Read string preferences.
	 *
	 * @param key          preference name.
	 * @param defaultValue default string value.
	 * @return preference value.
	 */
	protected final String getString(String key, String defaultValue) {
		if (!prefs.contains(key)) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(key, defaultValue);
			editor.apply();
		}

		return prefs.getString(key, defaultValue);
	}

	/**
	 * Insert integer preference.
	 *
	 * @param key   preference name.
	 * @param value preference value.
	 */
	final void putInt(String key, int value) {
		if (key == null) {
			return;
		}

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(key, value);
			editor.apply();
		}
	}

	/**
	 * Read integer preferences.
	 *
	 * @param key          preference key
	 * @param defaultValue default preference value
	 * @return preference value
	 */
	final int getInt(String key, int defaultValue) {
		if (!prefs.contains(key)) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(key, defaultValue);
			editor.apply();
		}

		return prefs.getInt(key, defaultValue);
	}
}
