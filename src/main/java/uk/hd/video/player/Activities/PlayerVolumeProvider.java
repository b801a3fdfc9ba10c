/*
 * Lets PlayerService query brightness through its BrightnessProvider interface, while only this
 * class holds the PlayerActivity reference.
 */
package uk.hd.video.player.Activities;

import uk.hd.video.player.Services.PlayerService;
import uk.hd.video.player.util.BrightnessUtils;

/**
 * Gives PlayerService the brightness that BrightnessUtils reads from the activity.
 */
final class PlayerVolumeProvider implements PlayerService.BrightnessProvider {
    @Override
    public final float getBrightness() {
        // The value is computed on each call; nothing is cached here.
        return BrightnessUtils.getBrightness(this.activity);
    }

    private final PlayerActivity activity;

    PlayerVolumeProvider(PlayerActivity activity) {
        super();
        this.activity = activity;
    }
}
