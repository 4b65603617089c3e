// Stand-in for the Xiaomi ad SDK (not rebuilt): a loaded interstitial. Showing it reports shown,
// then closed.
package com.xiaomi.ad.mediation.interstitialad;

import android.app.Activity;

import com.xiaomi.ad.mediation.MMAdError;

/**
 * Nothing is drawn and the activity is ignored; clicks and errors are never reported.
 */
public class MMInterstitialAd {
    private InterstitialAdInteractionListener listener;

    public interface InterstitialAdInteractionListener {
        void onAdShown(MMInterstitialAd ad);

        void onAdClicked(MMInterstitialAd ad);

        void onAdError(MMInterstitialAd ad, MMAdError error);

        void onAdClosed(MMInterstitialAd ad);
    }

    public void setInteractionListener(InterstitialAdInteractionListener listener) {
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
