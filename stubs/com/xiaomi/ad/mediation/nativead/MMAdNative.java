// Stand-in for the Xiaomi ad SDK (not rebuilt): loads a native ad for an ad id.
package com.xiaomi.ad.mediation.nativead;

import android.app.Application;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

/**
 * onCreate does nothing, and load answers at once with no request: only an empty id fails.
 */
public class MMAdNative {
    private final String adId;

    public interface NativeAdListener {
        void onNativeAdLoaded(MMNativeAd ad);

        void onNativeAdLoadError(MMAdError error);
    }

    public MMAdNative(Application application, String adId) {
        this.adId = adId;
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, NativeAdListener listener) {
        MMAdError error = MMAdError.forAdId(adId);
        if (error != null) {
            listener.onNativeAdLoadError(error);
        } else {
            listener.onNativeAdLoaded(new MMNativeAd());
        }
    }
}
