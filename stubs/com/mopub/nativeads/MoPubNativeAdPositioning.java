package com.mopub.nativeads;

// Stand-in for MoPub's ad positioning in a list: with no ads there are no ad rows to place, so the
// positions are not kept.
public class MoPubNativeAdPositioning {
    public static MoPubClientPositioning clientPositioning() {
        return new MoPubClientPositioning();
    }

    public static MoPubServerPositioning serverPositioning() {
        return new MoPubServerPositioning();
    }

    public static class MoPubClientPositioning extends MoPubNativeAdPositioning {
        public void addFixedPosition(int position) {
        }

        public void enableRepeatingPositions(int interval) {
        }
    }

    public static class MoPubServerPositioning extends MoPubNativeAdPositioning {
    }
}
