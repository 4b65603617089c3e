// Stand-in for the Xiaomi ad SDK (not rebuilt): loads a splash ad for an ad id.
package com.xiaomi.ad.mediation.splashad;

import android.app.Application;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

/**
 * onCreate does nothing, and load answers at once with no request: only an empty id fails.
 */
public class MMAdSplash {
    private final String adId;

    public interface SplashAdListener {
        void onSplashAdLoaded(MMSplashAd ad);

        void onSplashAdLoadError(MMAdError error);
    }

    public MMAdSplash(Application application, String adId) {
        this.adId = adId;
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, SplashAdListener listener) {
        MMAdError error = MMAdError.forAdId(adId);
        if (error != null) {
            listener.onSplashAdLoadError(error);
        } else {
            listener.onSplashAdLoaded(new MMSplashAd());
        }
    }
}
