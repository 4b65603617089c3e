/*
 * Drives one rewarded video ad slot through the Xiaomi mediation SDK. It loads an ad when
 * constructed, reports whether one is ready, shows it on request, and reloads after a close or a
 * failed show. Both SDK listener interfaces are implemented here, so load results and playback
 * events arrive on this object. They are forwarded to EventManager and sent as REWARD_* messages
 * to AdsCallbackCenter. Loading and showing are posted to the main looper. The rewardIsLoading
 * flag and the rewardVideoAd reference decide whether a new load may start and whether an ad is
 * ready.
 */
package com.example.feature_xiaomi;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.example.feature_event.EventManager;
import com.library.feature_util.Util;
import com.priletec.ads.AdsCallbackCenter;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;

public class Reward implements MMRewardVideoAd.RewardVideoAdInteractionListener,
        MMAdRewardVideo.RewardVideoAdListener {
    /**
     * Main-looper handler, so SDK load and show calls run on the main thread whatever thread calls
     * into this object.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    /**
     * Replaced by a new instance on every load.
     */
    private MMAdRewardVideo mAdRewardVideo;
    private final String mRewardId;
    /**
     * The ready ad; it stays set through show and close until the next load destroys it and sets
     * it to null.
     */
    private MMRewardVideoAd rewardVideoAd;
    /**
     * Set when a load starts and cleared on load success, load error or show error; while set,
     * further load requests are dropped.
     */
    private boolean rewardIsLoading;

    public Reward(Activity activity) {
        this.activity = activity;
        mRewardId = activity.getString(R.string.reward_id);
        // A load starts right away, so an ad may already be ready by the first hasRewardVideo
        // call.
        loadRewardVideo();
    }

    private void loadRewardVideo() {
        mHandler.post(() -> {
            if (Util.isActivityInvalid(activity)) return;
            // A pending load wins: later requests are dropped rather than queued, and the previous
            // ad is destroyed only once a request actually goes ahead.
            if (rewardIsLoading) return;
            if (rewardVideoAd != null) {
                rewardVideoAd.destroy();
                rewardVideoAd = null;
            }
            rewardIsLoading = true;
            MMAdConfig mAdConfig = new MMAdConfig();
            //全屏视频的方向设置
            mAdConfig.videoOrientation = MMAdConfig.Orientation.ORIENTATION_HORIZONTAL;
            //插屏的方向设置
            mAdConfig.interstitialOrientation = MMAdConfig.Orientation.ORIENTATION_HORIZONTAL;
            mAdConfig.supportDeeplink = true;
            mAdConfig.imageHeight = Util.getDeviceHeight(activity);
            mAdConfig.imageWidth = Util.getDeviceWidth(activity);
            mAdConfig.viewWidth = Util.getDeviceWidth(activity);
            mAdConfig.viewHeight = Util.getDeviceHeight(activity);
            //激励视频一次拉去广告个数
            mAdConfig.rewardCount = 1;
            mAdConfig.setRewardVideoActivity(activity);
            // A fresh MMAdRewardVideo is built for each load, using the application context and
            // the slot id read from R.string.reward_id.
            mAdRewardVideo = new MMAdRewardVideo(activity.getApplication(), mRewardId);
            mAdRewardVideo.onCreate();
            // The result comes back to this object through onRewardVideoAdLoaded or
            // onRewardVideoAdLoadError.
            mAdRewardVideo.load(mAdConfig, this);
        });
    }

    public void showRewardVideo(Activity activity, String key) {
        mHandler.post(() -> {
            // REWARD_SHOW is sent even when no ad is loaded, in which case nothing is shown.
            AdsCallbackCenter.sendMessageToEngine("REWARD_SHOW");
            if (rewardVideoAd != null) {
                // The interaction listener is attached just before showing, so playback events
                // reach the callbacks below.
                rewardVideoAd.setInteractionListener(this);
                rewardVideoAd.showAd(activity);
            }
        });
    }

    public boolean hasRewardVideo() {
        if (Util.isActivityInvalid(activity)) return false;
        // Every availability check counts as a trigger event, whether or not an ad is ready.
        EventManager.instance.onRewardVideoTrigger();
        boolean hasAd = rewardVideoAd != null;
        if (!hasAd) {
            Toast.makeText(activity, "广告正在加载,请稍等...", Toast.LENGTH_SHORT).show();
            // When nothing is ready, the user sees a wait toast and a reload is requested;
            // loadRewardVideo ignores this while a load is pending.
            loadRewardVideo();
        }
        return hasAd;
    }

    @Override
    public void onRewardVideoAdLoaded(MMRewardVideoAd rewardVideoAd) {
        Util.printAdLog("==xm==reward", "onAdReady");
        rewardIsLoading = false;
        EventManager.instance.onRewardVideoLoaded();
        AdsCallbackCenter.sendMessageToEngine("REWARD_LOADED");
        // Storing the ad is what makes hasRewardVideo return true from now on.
        this.rewardVideoAd = rewardVideoAd;
    }

    @Override
    public void onRewardVideoAdLoadError(MMAdError mmAdError) {
        // No retry here; the next hasRewardVideo call that finds no ad starts a new load.
        rewardIsLoading = false;
        AdsCallbackCenter.sendMessageToEngine("REWARD_FAILED");
        Util.printAdLog("==xm==reward", "onAdFailed==" + mmAdError);
    }

    @Override
    public void onAdShown(MMRewardVideoAd ad) {
        EventManager.instance.onRewardVideoImpression();
        AdsCallbackCenter.sendMessageToEngine("REWARD_OPEN");
    }

    @Override
    public void onAdClicked(MMRewardVideoAd ad) {
        EventManager.instance.onRewardVideoClick();
        AdsCallbackCenter.sendMessageToEngine("REWARD_CLICK");
    }

    @Override
    public void onAdError(MMRewardVideoAd ad, MMAdError mmAdError) {
        rewardIsLoading = false;
        EventManager.instance.onRewardedVideoAdShowFailed(mmAdError.errorMessage);
        AdsCallbackCenter.sendMessageToEngine("REWARD_FAILED");
        Util.printAdLog("==xm==reward", "onAdFailed==" + mmAdError);
        // A failed show triggers a reload, which destroys the failed ad before fetching another.
        loadRewardVideo();
    }

    @Override
    public void onAdVideoComplete(MMRewardVideoAd ad) {
        EventManager.instance.onRewardVideoComplete();
        AdsCallbackCenter.sendMessageToEngine("REWARD_COMPLETE");
    }

    @Override
    public void onAdClosed(MMRewardVideoAd ad) {
        EventManager.instance.onRewardVideoClose();
        AdsCallbackCenter.sendMessageToEngine("REWARD_CLOSE");
        // Reloading after close destroys the shown ad and sets rewardVideoAd to null, so
        // hasRewardVideo returns false until the next ad loads.
        loadRewardVideo();
    }

    @Override
    public void onAdReward(MMRewardVideoAd ad, MMAdReward reward) {

    }

    @Override
    public void onAdVideoSkipped(MMRewardVideoAd ad) {

    }
}
