/*
 * Holds one splash ad and relays its events to the game engine through AdsCallbackCenter. All
 * loading and showing runs on the main thread through mHandler. A close or show error destroys the
 * shown ad and loads the next one.
 */
package com.example.feature_xiaomi;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.library.feature_util.Util;
import com.priletec.ads.AdsCallbackCenter;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.splashad.MMAdSplash;
import com.xiaomi.ad.mediation.splashad.MMSplashAd;

/**
 * Loads a splash ad on creation; requestAd shows the loaded one, or loads one when none is there.
 */
public class Splash implements MMSplashAd.SplashAdInteractionListener, MMAdSplash.SplashAdListener {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final String mSplashId;
    private MMSplashAd splashAd;
    private boolean splashIsLoading;

    public Splash(Activity activity) {
        this.activity = activity;
        mSplashId = activity.getString(R.string.splash_id);
        loadSplash();
    }

    private void loadSplash() {
        mHandler.post(() -> {
            if (Util.isActivityInvalid(activity)) return;
            // A load already in flight absorbs further requests, including those from requestAd.
            if (splashIsLoading) return;
            // Frees the ad kept after its show, so each load starts from an empty slot.
            if (splashAd != null) {
                splashAd.destroy();
                splashAd = null;
            }
            splashIsLoading = true;
            MMAdSplash adSplash = new MMAdSplash(activity.getApplication(), mSplashId);
            adSplash.onCreate();
            adSplash.load(new MMAdConfig(), this);
        });
    }

    public void requestAd() {
        mHandler.post(() -> {
            if (Util.isActivityInvalid(activity)) return;
            // When nothing is loaded, this call only starts a load and shows nothing; showing
            // needs a later requestAd after onSplashAdLoaded.
            if (splashAd == null) {
                loadSplash();
                return;
            }
            splashAd.setInteractionListener(this);
            splashAd.showAd(activity);
        });
    }

    @Override
    public void onSplashAdLoaded(MMSplashAd ad) {
        // A successful load tells the engine nothing; only failures, shows and closes are sent.
        splashIsLoading = false;
        splashAd = ad;
    }

    @Override
    public void onSplashAdLoadError(MMAdError mmAdError) {
        // No retry here; the next requestAd starts a load.
        splashIsLoading = false;
        AdsCallbackCenter.sendMessageToEngine("SPLASH_FAILED");
        Util.printAdLog("==xm==splash", "onAdFailed==" + mmAdError);
    }

    @Override
    public void onAdShown(MMSplashAd ad) {
        AdsCallbackCenter.sendMessageToEngine("SPLASH_OPEN");
    }

    @Override
    public void onAdError(MMSplashAd ad, MMAdError mmAdError) {
        AdsCallbackCenter.sendMessageToEngine("SPLASH_FAILED");
        loadSplash();
    }

    @Override
    public void onAdClosed(MMSplashAd ad) {
        AdsCallbackCenter.sendMessageToEngine("SPLASH_CLOSE");
        loadSplash();
    }
}
