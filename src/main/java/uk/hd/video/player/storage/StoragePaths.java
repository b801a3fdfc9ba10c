/*
 * Builds, once at class load, a list of absolute directory paths by prefixing the external storage
 * root to a fixed set of relative paths. It also exposes the pair of external storage permissions.
 */
package uk.hd.video.player.storage;

import android.Manifest;
import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines the public paths.
 */
public final class StoragePaths {
	public static final String[] PERMISSIONS = new String[]{
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE
	};

	/**
	 * Public paths
	 */
	public static final List<String> MEDIA_DIRECTORIES = new ArrayList<>();

	static {
		String[] paths = new String[]{
				"/alarms",
				"/notifications",
				"/ringtones",
				"/media/alarms",
				"/media/notifications",
				"/media/ringtones",
				"/media/audio/alarms",
				"/media/audio/notifications",
				"/media/audio/ringtones",
				"/android/data",
				"/android/media",
				"/Android/media/com.google.android.talk/Notifications",
				"/Android/media/com.google.android.talk/Ringtones"
		};

		for (String path : paths) {
			// The root is read again for each entry; for a root of /sdcard, the entry /alarms
			// becomes /sdcard/alarms.
			MEDIA_DIRECTORIES.add(Environment.getExternalStorageDirectory().getPath() + path);
		}
	}
}
