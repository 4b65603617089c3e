/*
 * Tests the ad layer end to end under Robolectric. startAds may serve a config over a local HTTP
 * server at the host, port and path named by the app's remote_config_url string, then launches
 * MainActivity, grants consent and waits until the engine log shows INIT_SUCCEED. Assertions read
 * three kinds of state: preferences through SPFUtil and the "_ad_spf" file, the ad fields of the
 * AdsManager from instance(), and ShadowLog entries under UnityPlayer.TAG (engine messages) and
 * LogEvent.TAG (events). Tests clear ShadowLog before a step so that engine() holds only the
 * messages of that step.
 */
package com.priletec.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.feature_event.common.LogEvent;
import com.example.feature_xiaomi.R;
import com.example.feature_xiaomi.Reward;
import com.library.feature_util.SPFUtil;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.MainActivity;
import com.unity3d.player.UnityPlayer;
import com.xiaomi.ad.mediation.MMAdError;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {
    /**
     * Set only when startAds serves a config. stopServer closes it after each test so the next
     * test can bind the same host and port.
     */
    private HttpServer server;
    /**
     * Counts hits on the config path. The first test expects exactly one fetch per start.
     */
    private final AtomicInteger configRequests = new AtomicInteger();
    private MainActivity activity;
    /**
     * Tests read and even replace this object's ad fields (reward, inter, nativeAd, splash)
     * directly.
     */
    private final AdsManager ads = AdsManager.instance();

    @After
    public void stopServer() {
        // Null when no config was served, or when the iC test has already stopped and cleared it.
        if (server != null) server.stop(0);
    }

    /**
     * A relative path, so it resolves against the working directory. The tests must run from the
     * directory that holds stubs/config.
     */
    private static String shippedConfig() throws IOException {
        return new String(Files.readAllBytes(Paths.get("stubs/config/remote_config.json")), StandardCharsets.UTF_8);
    }

    /** Serves the config (none when null) where remote_config_url points, then starts the app and grants consent. */
    private void startAds(String config) throws IOException {
        // With a null config no server is started, so the app's config request finds nothing at
        // that address. This is the "server down" case.
        if (config != null) {
            URI uri = URI.create(RuntimeEnvironment.getApplication().getString(R.string.remote_config_url));
            server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
            // Every request counts and gets status 200 with the whole config as a fixed-length
            // body.
            server.createContext(uri.getPath(), exchange -> {
                configRequests.incrementAndGet();
                byte[] body = config.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            server.start();
        }
        // setup() takes the activity through create, start and resume. The idle that follows runs
        // what those steps posted to the main looper.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Grants consent by calling the activity directly, not by clicking the popup as
        // AppStartTest does.
        activity.onPermissionGrant();
        waitFor(() -> engine().contains("INIT_SUCCEED"));
    }

    /**
     * Each pass idles the main looper so that posted callbacks run, and yields so that other
     * threads (such as the HTTP server) can make progress. After 10000 ms the "timed out"
     * assertion fails the test.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The messages the engine received, in order. */
    private static List<String> engine() {
        List<String> messages = new ArrayList<>();
        // Keeps the text after the first ": ". For example, "x: INIT_SUCCEED" becomes
        // "INIT_SUCCEED". A message with no ": " gives indexOf -1, so substring(1) drops only its
        // first character.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            messages.add(item.msg.substring(item.msg.indexOf(": ") + 2));
        }
        return messages;
    }

    /**
     * Returns the list's toString, so tests match event names with contains.
     */
    private static String events() {
        return ShadowLog.getLogsForTag(LogEvent.TAG).toString();
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences("_ad_spf", Context.MODE_PRIVATE);
    }

    @Test
    public void initFetchesConfigThenCreatesAdsAndTellsEngine() throws IOException {
        startAds(shippedConfig());
        assertEquals(1, configRequests.get());
        // The ids come from the shipped config and are cached per ad position.
        assertEquals("reward-ad-id", SPFUtil.getPositionCacheId(activity, SPFUtil.KEY_REWARD));
        assertEquals("native-ad-id-a", SPFUtil.getPositionCacheId(activity, SPFUtil.KEY_NATIVE));
        assertTrue(SPFUtil.getBooleanValue(activity, SPFUtil.KEY_ALL_AD_ENABLE, false));
        assertNotNull(ads.reward);
        assertNotNull(ads.inter);
        assertNotNull(ads.nativeAd);
        assertNotNull(ads.splash);
        List<String> engine = engine();
        // If SPLASH_OPEN is missing, indexOf gives -1 and the check fails. So this also requires
        // that a splash was opened after init.
        assertTrue(engine.indexOf("INIT_SUCCEED") < engine.indexOf("SPLASH_OPEN"));
    }

    @Test
    public void initGoesOnWithConfigServerDown() throws IOException {
        startAds(null);
        // With no config no position id is cached, yet the reward ad is still created.
        assertNull(SPFUtil.getPositionCacheId(activity, SPFUtil.KEY_REWARD));
        assertNotNull(ads.reward);
    }

    @Test
    public void rewardVideoAsTheEngineDrivesIt() throws IOException {
        startAds(shippedConfig());
        // Installs a fresh Reward with nothing loaded. The first check therefore returns false and
        // shows the loading toast, and idle() lets the load finish.
        ads.reward = new Reward(activity);
        assertFalse(ads.hasRewardVideo(activity));
        assertEquals("广告正在加载,请稍等...", ShadowToast.getTextOfLatestToast());
        idle();
        assertTrue(ads.hasRewardVideo(activity));

        ShadowLog.clear();
        ads.showRewardVideo(activity, "level_end");
        idle();
        // Closing the ad is followed by a new load, which reports REWARD_LOADED last.
        assertEquals(List.of("REWARD_SHOW", "REWARD_OPEN", "REWARD_COMPLETE", "REWARD_CLOSE", "REWARD_LOADED"), engine());
        assertTrue(events().contains("reward_video_complete"));

        // Calls the load-error callback directly. The engine hears REWARD_FAILED as its latest
        // message.
        ads.reward.onRewardVideoAdLoadError(new MMAdError(-1, "no fill"));
        assertEquals("REWARD_FAILED", engine().get(engine().size() - 1));

        // A show that fails drops the ad and loads another.
        ShadowLog.clear();
        ads.reward.onAdError(null, new MMAdError(-1, "show failed"));
        idle();
        assertEquals(List.of("REWARD_FAILED", "REWARD_LOADED"), engine());
    }

    @Test
    public void interstitialShowsAndLoadsAgainAfterClose() throws IOException {
        startAds(shippedConfig());
        // Init already loaded an interstitial, so it is ready without waiting.
        assertTrue(ads.hasInterstitial(activity));
        ShadowLog.clear();
        ads.showInterstitial(activity, "pause");
        idle();
        assertEquals(List.of("INTER_OPEN", "INTER_CLOSE", "INTER_LOADED"), engine());
        assertTrue(ads.hasInterstitial(activity));
    }

    @Test
    public void nativeShowsCountsAndDestroys() throws IOException {
        startAds(shippedConfig());
        assertTrue(ads.hasSpecialPNative(0));
        FrameLayout parent = new FrameLayout(activity);
        TextView callToAction = new TextView(activity);
        AtomicInteger shown = new AtomicInteger();
        // The callback counts impressions. The show must call it exactly once.
        ads.showSpecialPNative(parent, callToAction, shown::incrementAndGet, 0);
        idle();
        assertEquals("Open", callToAction.getText().toString());
        assertEquals(1, shown.get());
        // Impression and click event names carry a number: "native1" and "native_click1".
        assertTrue(events().contains("native1"));
        parent.performClick();
        assertTrue(events().contains("native_click1"));

        ads.destroyNative();
        idle();
        // performClick returns false when no click listener is set, so this shows that
        // destroyNative removed the listener from the parent.
        assertFalse(parent.performClick());
        // After destroy, slot 0 still reports a native ad as available.
        assertTrue(ads.hasSpecialPNative(0));
    }

    @Test
    public void loadSplashShowsAnotherSplash() throws IOException {
        startAds(shippedConfig());
        ShadowLog.clear();
        ads.loadSplash(activity, true);
        idle();
        assertEquals(List.of("SPLASH_OPEN", "SPLASH_CLOSE"), engine());
    }

    @Test
    public void fakeCloseRulesFollowTheRatesAndNativeImpressions() throws IOException {
        startAds(shippedConfig());
        // apply() updates the in-memory preferences at once, so the calls below see rates of 100
        // and 0 and a key_fsr_v2 of 0.
        prefs().edit().putInt("always", 100).putInt("never", 0).putFloat("key_fsr_v2", 0f).apply();
        assertTrue(ads.enableFCR(activity, "always"));
        assertFalse(ads.enableFCR(activity, "never"));
        assertFalse(ads.showFc(activity));
        // Each show is idled so that its impression is recorded before the next one.
        for (int i = 0; i < 2; i++) {
            ads.showSpecialPNative(new FrameLayout(activity), new TextView(activity), () -> { }, 0);
            idle();
        }
        // The next impression is the third.
        assertTrue(ads.showFc(activity));
    }

    @Test
    public void iCOrANewerBuildTurnsFakeCloseOff() throws IOException {
        // Two variants of the shipped config: iC changed from "0" to "1", and aev changed from 1
        // to 0. Each must turn fake close off on its own.
        String[] configs = {
                shippedConfig().replace("\"iC\": \"0\"", "\"iC\": \"1\""),
                shippedConfig().replace("\"aev\": 1", "\"aev\": 0"),
        };
        // Each pass restarts the app against its own server on the same port. So the server is
        // stopped and nulled before the next pass, which also keeps stopServer from stopping it
        // again.
        for (String config : configs) {
            startAds(config);
            // Even with a rate of 100 and an impression count of 2 preset, both checks must stay
            // false.
            prefs().edit().putInt("always", 100).putInt("key_native_im_v3", 2).apply();
            assertFalse(ads.enableFCR(activity, "always"));
            assertFalse(ads.showFc(activity));
            server.stop(0);
            server = null;
            // Without this, the next pass's waitFor would see the previous INIT_SUCCEED and return
            // before the new init finished.
            ShadowLog.clear();
        }
        // The default is true, so a false result shows that the config explicitly stored the flag
        // as false.
        assertFalse(SPFUtil.getBooleanValue(activity, SPFUtil.KEY_ALL_AD_ENABLE, true));
    }
}
