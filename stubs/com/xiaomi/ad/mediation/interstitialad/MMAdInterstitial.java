// Stand-in for the Xiaomi ad SDK (not rebuilt): loads an interstitial for an ad id.
package com.xiaomi.ad.mediation.interstitialad;

import android.app.Application;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

/**
 * onCreate does nothing, and load answers at once with no request: only an empty id fails.
 */
public class MMAdInterstitial {
    private final String adId;

    public interface InterstitialAdListener {
        void onInterstitialAdLoaded(MMInterstitialAd ad);

        void onInterstitialAdLoadError(MMAdError error);
    }

    public MMAdInterstitial(Application application, String adId) {
        this.adId = adId;
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, InterstitialAdListener listener) {
        MMAdError error = MMAdError.forAdId(adId);
        if (error != null) {
            listener.onInterstitialAdLoadError(error);
        } else {
            listener.onInterstitialAdLoaded(new MMInterstitialAd());
        }
    }
}
