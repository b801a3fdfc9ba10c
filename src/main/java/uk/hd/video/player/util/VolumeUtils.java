/*
 * Reads and sets the music stream volume through AudioManager.
 */
package uk.hd.video.player.util;

import android.content.Context;
import android.media.AudioManager;

public final class VolumeUtils {

    public static void setMusicVolume(Context context, int volume){
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Flags 0 means no volume panel or feedback sound accompanies the change.
        if(manager != null)
            manager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    public static int getMusicVolume(Context context){
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Without an AudioManager the reading is 0, the same value as a muted stream.
        return manager != null ? manager.getStreamVolume(AudioManager.STREAM_MUSIC) : 0;
    }
}
