/*
 * Starts the ad SDKs and fronts their ad objects for the rest of the app. initAds fetches a remote
 * config on a background thread and stores it. It then calls MiCommplatform and MiMoNewSdk on the
 * UI thread, and only the SDK's success callback creates the Reward, Inter, Native and Splash
 * objects. Until then those fields are null, so the has* methods return false and the show and
 * load calls do nothing. ignoredMistakeClick, set from the config, gates enableFCR and showFc.
 */
package com.priletec.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.feature_xiaomi.Inter;
import com.example.feature_xiaomi.Native;
import com.example.feature_xiaomi.R;
import com.example.feature_xiaomi.Reward;
import com.example.feature_xiaomi.Splash;
import com.google.gson.Gson;
import com.library.feature_apt.PowerNet;
import com.library.feature_util.BeanRemoteConfig;
import com.library.feature_util.SPFUtil;
import com.library.feature_util.Util;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdsManager {
    /**
     * Bound to the main looper; the show calls and loadSplash post through it, so the ad objects
     * are touched on the UI thread whatever thread the caller is on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private static AdsManager instance;
    Inter inter;
    Reward reward;
    Splash splash;
    Native nativeAd;

    /**
     * Written only by the config fetch in initAds and false until then; while true, enableFCR and
     * showFc both return false.
     */
    private boolean ignoredMistakeClick;


    public static AdsManager instance() {
        if (instance == null) {
            instance = new AdsManager();
        }
        return instance;
    }

    public void onDestroy(Activity activity) {
    }

    public void initAds(Activity activity) {
        Util.printLog("XM sdk ");
        // A single-thread pool fetches the remote config off the main thread. It is shut down once
        // the fetch is submitted, so its thread ends with the fetch.
        ExecutorService exec = Executors.newFixedThreadPool(1);
        exec.submit(() -> {
            String result = PowerNet.fetchUrlContent(activity.getString(R.string.remote_config_url));
            // An empty result skips the config step but still falls through to SDK init below,
            // leaving ignoredMistakeClick false.
            if (!TextUtils.isEmpty(result)) {
                try {
                    BeanRemoteConfig beanRemoteConfig = new Gson().fromJson(result, BeanRemoteConfig.class);
                    ignoredMistakeClick = PowerNet.ignoreMistakeClick(beanRemoteConfig.iC);
                    // An installed version code above the config's aev forces the flag on,
                    // whatever iC gave: version 12 with aev 11 sets it true, while version 11 with
                    // aev 11 keeps the iC result.
                    if (Util.getPackageVersionCode(activity) > beanRemoteConfig.aev) {
                        ignoredMistakeClick = true;
                    }
                    SPFUtil.initRemoteConfig(activity, beanRemoteConfig);
                } catch (Exception e) {
                    Util.printAdLog("remoteConfigError==" + e.getMessage());
                }
            }
            // Hops back to the UI thread because this lambda runs on the executor thread; user
            // agreement is reported before login and before ad SDK init.
            activity.runOnUiThread(() -> {
                MiCommplatform.getInstance().onUserAgreed(activity);
                logIn(activity);
                MiMoNewSdk.init(activity, activity.getString(R.string.app_id), activity.getString(R.string.app_name), new MIMOAdSdkConfig.Builder().setDebug(false).setStaging(false).build(), new IMediationConfigInitListener() {
                    @Override
                    public void onSuccess() {
                        // The ad objects are built on the UI thread and a splash is requested at
                        // once; INIT_SUCCEED goes to AdsCallbackCenter only after all four exist.
                        activity.runOnUiThread(() -> {
                            reward = new Reward(activity);
                            inter = new Inter(activity);
                            nativeAd = new Native(activity);
                            splash = new Splash(activity);
                            splash.requestAd();
                            AdsCallbackCenter.sendMessageToEngine("INIT_SUCCEED");
                        });

                    }

                    @Override
                    public void onFailed(int i) {
                        Util.printLog("XM sdk initSuc");
                    }
                });
            });
        });
        exec.shutdown();
    }

    /**
     * Starts the login flow; the callback treats code 0 as success and reads the uid and session
     * id from info.
     */
    private void logIn(Activity activity) {
        MiCommplatform.getInstance().miLogin(activity, (code, info) -> { // info:账号信息
            if (code == 0) { // code:登录返回码
                final String uid = info.getUid(); // uid
                final String sessionId = info.getSessionId(); // session
            }
        });
    }

    void hideBanner() {
        Util.printLog("Unity==XYZ==ad", "hideBanner");
    }

    /**
     * Reads inter directly without posting, so it returns false until SDK init has succeeded.
     */
    boolean hasInterstitial(Activity activity) {
        Util.printLog("Unity==XYZ==ad", "hasInterstitial");
        if (inter != null) {
            return inter.hasInter();
        }
        return false;
    }

    /**
     * scene is not passed on; the post defers the show to the UI thread and drops it if inter is
     * still null by then.
     */
    public void showInterstitial(final Activity activity, String scene) {
        Util.printLog("Unity==XYZ==ad", "showInterstitial");
        handler.post(() -> {
            if (inter != null) {
                inter.showInter();
            }
        });
    }

    boolean hasRewardVideo(Activity activity) {
        if (reward != null) {
            return reward.hasRewardVideo();
        }
        return false;
    }

    void showRewardVideo(final Activity activity, String placeName) {
        Util.printLog("Unity==XYZ==ad", "showRewardVideo");
        handler.post(() -> {
            if (reward != null) {
                reward.showRewardVideo(activity, placeName);
            }
        });
    }

    void getReYunId() {
    }

    public void showAdByType(int type, String adType, int positionX, int positionY, String placeName) {
        Util.printLog("Unity==XYZ==showAdByType", type + "==" + adType + "==" + positionX + "==" + positionY + "==" + placeName);
    }


    void showAdByType(String adType, String placeName) {
        Util.printLog("Unity==XYZ==showAdByType", adType + "==" + placeName);
    }

    public void loadNativeAd(Activity activity, double doubleX, double doubleY) {
    }

    /**
     * Requests a fresh splash ad on the UI thread; forceShow is not consulted.
     */
    public void loadSplash(final Activity activity, boolean forceShow) {
        Util.printAdLog("Ads==loadSplash");
        handler.post(() -> {
            if (splash != null) {
                splash.requestAd();
            }
        });
    }

    public void destroyNative() {
        if (nativeAd != null) {
            nativeAd.destroyCurrent();
        }
    }

    public void setReYunResult(String result) {
    }


    /**
     * Passes with a chance of rate out of 100: nextInt(100) gives 0 to 99, so a stored rate of 30
     * for the scene passes for 30 of the 100 values; a rate of 0 or less never passes and 100 or
     * more always does.
     */
    public boolean enableFCR(Context context, String scene) {
        if (ignoredMistakeClick) {
            return false;
        }
        int probability = SPFUtil.getFCRRate(context, scene);
        int randomInt = new Random().nextInt(100);
        return randomInt < probability;
    }


    public boolean hasSpecialPNative(int adPlatform) {
        if (nativeAd != null) {
            return nativeAd.hasNative();
        }
        return false;
    }

    /**
     * Only parent, callToAction and success reach Native; adPlatform and views are not used.
     */
    public void showSpecialPNative(ViewGroup parent, TextView callToAction, Runnable success, int adPlatform, View... views) {
        handler.post(() -> {
            if (nativeAd != null) {
                nativeAd.showNativeAd(parent, callToAction, success);
            }
        });
    }


    /**
     * Defers to SPFUtil.needShowFcV3 unless the remote config has set ignoredMistakeClick.
     */
    public boolean showFc(Context context) {
        if (ignoredMistakeClick) {
            return false;
        }
        return SPFUtil.needShowFcV3(context);
    }

    protected void showBanner(Activity activity, boolean bottom) {
    }


}
