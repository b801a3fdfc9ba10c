package uk.hd.video.player.Activities;

import uk.hd.video.player.Services.PlayerService;
import uk.hd.video.player.util.BrightnessUtils;

/**
 * Gives PlayerService the brightness that BrightnessUtils reads from this$0.
 */
final class PlayerVolumeProvider implements PlayerService.BrightnessProvider {
    @Override
    public final float getBrightness() {
        return BrightnessUtils.getBrightness(this.outer.this$0);
    }

    private final PlayerActivity$1 outer;

    PlayerVolumeProvider(PlayerActivity$1 activity) {
        super();
        this.outer = activity;
    }
}
