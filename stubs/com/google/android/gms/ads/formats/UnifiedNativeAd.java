// Stand-in for Google Mobile Ads' UnifiedNativeAd (play-services-ads, not served here): the stand-in loader never
// delivers one.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
