/*
 * Keeps one interstitial ad ready and relays its life cycle to the game engine as text messages
 * through AdsCallbackCenter. Every load runs on the main thread through mHandler, is guarded by
 * interIsLoading and replaces any earlier ad. The SDK answers through this object's load and
 * interaction callbacks. hasInter reports readiness and starts a load when none is ready,
 * showInter shows the held ad, and a close or show error starts the next load.
 */
package com.example.feature_xiaomi;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.library.feature_util.Util;
import com.priletec.ads.AdsCallbackCenter;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.interstitialad.MMAdInterstitial;
import com.xiaomi.ad.mediation.interstitialad.MMInterstitialAd;

public class Inter implements MMInterstitialAd.InterstitialAdInteractionListener,
        MMAdInterstitial.InterstitialAdListener {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final String mInterId;
    private MMInterstitialAd interAd;
    private boolean interIsLoading;

    public Inter(Activity activity) {
        this.activity = activity;
        mInterId = activity.getString(R.string.inter_id);
        loadInter();
    }

    private void loadInter() {
        // Posting lets callers on any thread start a load, while the guard checks and the SDK
        // calls run on the main thread.
        mHandler.post(() -> {
            if (Util.isActivityInvalid(activity)) return;
            if (interIsLoading) return;
            // The shown ad stays in interAd until here, so the next load frees it first.
            if (interAd != null) {
                interAd.destroy();
                interAd = null;
            }
            interIsLoading = true;
            MMAdConfig mAdConfig = new MMAdConfig();
            mAdConfig.interstitialOrientation = MMAdConfig.Orientation.ORIENTATION_HORIZONTAL;
            MMAdInterstitial adInterstitial = new MMAdInterstitial(activity.getApplication(), mInterId);
            adInterstitial.onCreate();
            adInterstitial.load(mAdConfig, this);
        });
    }

    public boolean hasInter() {
        if (Util.isActivityInvalid(activity)) return false;
        boolean hasAd = interAd != null;
        // The first call usually returns false and starts a load; a later call sees the ad once
        // onInterstitialAdLoaded has run.
        if (!hasAd) {
            loadInter();
        }
        return hasAd;
    }

    public void showInter() {
        // Does nothing when no ad is loaded.
        if (interAd != null) {
            interAd.setInteractionListener(this);
            interAd.showAd(activity);
        }
    }

    @Override
    public void onInterstitialAdLoaded(MMInterstitialAd ad) {
        interIsLoading = false;
        AdsCallbackCenter.sendMessageToEngine("INTER_LOADED");
        interAd = ad;
    }

    @Override
    public void onInterstitialAdLoadError(MMAdError mmAdError) {
        // No retry here: the next hasInter call starts a new load.
        interIsLoading = false;
        AdsCallbackCenter.sendMessageToEngine("INTER_FAILED");
        Util.printAdLog("==xm==inter", "onAdFailed==" + mmAdError);
    }

    @Override
    public void onAdShown(MMInterstitialAd ad) {
        AdsCallbackCenter.sendMessageToEngine("INTER_OPEN");
    }

    @Override
    public void onAdClicked(MMInterstitialAd ad) {
        AdsCallbackCenter.sendMessageToEngine("INTER_CLICK");
    }

    @Override
    public void onAdError(MMInterstitialAd ad, MMAdError mmAdError) {
        AdsCallbackCenter.sendMessageToEngine("INTER_FAILED");
        loadInter();
    }

    @Override
    public void onAdClosed(MMInterstitialAd ad) {
        AdsCallbackCenter.sendMessageToEngine("INTER_CLOSE");
        loadInter();
    }
}
