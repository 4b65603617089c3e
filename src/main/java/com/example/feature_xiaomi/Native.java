/*
 * Native ads sit in two slots: nativeAd holds one that is loaded but not yet shown, and currentAd
 * holds the one registered to a view. showNativeAd moves the loaded ad into currentAd, then
 * destroys the previous one and starts the next load through destroyCurrent. hasNative also starts
 * a load when the slot is empty. Loads run on the main thread through mHandler, and the SDK
 * callbacks fill the slot or log the failure.
 */
package com.example.feature_xiaomi;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.library.feature_util.SPFUtil;
import com.library.feature_util.Util;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.nativead.MMAdNative;
import com.xiaomi.ad.mediation.nativead.MMNativeAd;

/**
 * Keeps one native ad loaded. Impressions and clicks are counted in SPFUtil.
 */
public class Native implements MMNativeAd.NativeAdInteractionListener, MMAdNative.NativeAdListener {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final String mNativeId;
    private MMNativeAd nativeAd;
    private MMNativeAd currentAd;
    /**
     * Runs on every impression callback of the shown ad, after the counts are recorded; each
     * showNativeAd replaces it.
     */
    private Runnable onShown;
    private boolean nativeIsLoading;

    public Native(Activity activity) {
        this.activity = activity;
        mNativeId = activity.getString(R.string.native_id);
        loadNative();
    }

    private void loadNative() {
        mHandler.post(() -> {
            if (Util.isActivityInvalid(activity)) return;
            // Unlike the interstitial, a loaded ad is kept rather than replaced, so repeated calls
            // do nothing until that ad is shown.
            if (nativeIsLoading || nativeAd != null) return;
            nativeIsLoading = true;
            MMAdNative adNative = new MMAdNative(activity.getApplication(), mNativeId);
            adNative.onCreate();
            adNative.load(new MMAdConfig(), this);
        });
    }

    public boolean hasNative() {
        if (Util.isActivityInvalid(activity)) return false;
        boolean hasAd = nativeAd != null;
        if (!hasAd) {
            loadNative();
        }
        return hasAd;
    }

    public void showNativeAd(ViewGroup parent, TextView callToAction, Runnable success) {
        // With nothing loaded, the previous ad stays shown and no load starts.
        if (nativeAd == null) return;
        MMNativeAd ad = nativeAd;
        nativeAd = null;
        // Closes the previous ad and, as none is loaded now, loads the next.
        destroyCurrent();
        currentAd = ad;
        onShown = success;
        callToAction.setText(currentAd.getCTAText());
        currentAd.registerView(parent, this);
    }

    /**
     * Closes the ad on show, if any, and loads the next one when none is loaded.
     */
    public void destroyCurrent() {
        if (currentAd != null) {
            currentAd.destroy();
            currentAd = null;
        }
        loadNative();
    }

    @Override
    public void onNativeAdLoaded(MMNativeAd ad) {
        nativeIsLoading = false;
        nativeAd = ad;
    }

    @Override
    public void onNativeAdLoadError(MMAdError mmAdError) {
        // No retry: the next hasNative or destroyCurrent call starts another load.
        nativeIsLoading = false;
        Util.printAdLog("==xm==native", "onAdFailed==" + mmAdError);
    }

    @Override
    public void onAdShown(MMNativeAd ad) {
        SPFUtil.recordAdTypeIm(activity, SPFUtil.KEY_AD_TYPE_NATIVE);
        SPFUtil.recordNativeImV3(activity);
        // success is optional; a null one only skips the callback.
        if (onShown != null) onShown.run();
    }

    @Override
    public void onAdClicked(MMNativeAd ad) {
        SPFUtil.recordAdTypeClick(activity, SPFUtil.KEY_AD_TYPE_NATIVE);
    }
}
