// Stand-in for the Xiaomi ad SDK (not rebuilt): a loaded splash ad. Showing it reports shown, then
// closed.
package com.xiaomi.ad.mediation.splashad;

import android.app.Activity;

import com.xiaomi.ad.mediation.MMAdError;

/**
 * Nothing is drawn and the activity is ignored; no error is ever reported.
 */
public class MMSplashAd {
    private SplashAdInteractionListener listener;

    public interface SplashAdInteractionListener {
        void onAdShown(MMSplashAd ad);

        void onAdError(MMSplashAd ad, MMAdError error);

        void onAdClosed(MMSplashAd ad);
    }

    public void setInteractionListener(SplashAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showAd(Activity activity) {
        listener.onAdShown(this);
        listener.onAdClosed(this);
    }

    public void destroy() {
        listener = null;
    }
}
