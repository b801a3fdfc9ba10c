/*
 * Integer codes for ad formats and ad networks, plus the callback through which both ad managers
 * report each load result as a provider and type pair.
 */
package uk.hd.video.player.util.ads;

public final class AdContract {

    public static final class AdType {

        public static final int BANNER = 1;

        public static final int INTERSTITIAL = 2;

        private static final int[] VALUES = { BANNER, INTERSTITIAL };

        protected AdType() {}
    }

    public static final class AdProvider {

        public static final int ADMOB = 1;

        public static final int FACEBOOK = 2;

        private static final int[] VALUES = { ADMOB, FACEBOOK };

        protected AdProvider() {}
    }

    /**
     * For example, onAdFailed(2, 1) means a FACEBOOK BANNER failed to load.
     */
    public interface AdCallback {

        void onAdLoaded(int provider, int adType);

        void onAdFailed(int provider, int adType);
    }
}
