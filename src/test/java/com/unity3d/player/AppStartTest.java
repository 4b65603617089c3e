/*
 * Tests the launch flow of MainActivity: the consent popup, its text and coloured links, the
 * channel-specific icon, grant and deny, and the intents its links start. It also checks the
 * channel-dependent URLs and feedback toast of UrlUtil. The channel comes from the CHANNEL_NAME
 * meta-data, which setChannel overwrites in Robolectric's package info. Tests therefore call it
 * before starting the activity or calling UrlUtil. Where nothing is set, the grant test shows that
 * the channel is "xiaomiMS".
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.reyun.sdk.ReYunTracking;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Changes the installed package info in place. It throws a NullPointerException if the
     * manifest declares no meta-data block.
     */
    private static void setChannel(String channel) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("CHANNEL_NAME", channel);
    }

    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Finds views in the popup's content, not in the activity's layout.
     */
    private static TextView view(MainActivity activity, int id) {
        return activity.popPermission.getContentView().findViewById(id);
    }

    @Test
    public void startShowsConsentWithAppNameAndColouredLinks() {
        MainActivity activity = start();
        assertTrue(activity.popPermission.isShowing());
        Spanned text = (Spanned) view(activity, R.id.tv_content).getText();
        String appName = activity.getString(R.string.app_name);
        // The app name is used as a regex. The limit of -1 keeps trailing empty pieces, so the
        // piece count minus one is the number of matches. For example, "A x A" split on "A" gives
        // ["", " x ", ""], and 3 - 1 = 2.
        assertEquals(2, text.toString().split(appName, -1).length - 1);
        ForegroundColorSpan[] colours = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(2, colours.length);
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(colours[0]), text.getSpanEnd(colours[0])).toString());
        assertEquals(Color.parseColor("#276DFC"), colours[0].getForegroundColor());
        assertEquals("《服务协议》", text.subSequence(text.getSpanStart(colours[1]), text.getSpanEnd(colours[1])).toString());
        ImageView icon = activity.popPermission.getContentView().findViewById(R.id.iv_icon);
        // Without a channel set, the icon view gets no drawable. oppoChannelSwapsTheIcon shows
        // that oppo_ms sets one.
        assertNull(icon.getDrawable());
    }

    @Test
    public void oppoChannelSwapsTheIcon() {
        setChannel("oppo_ms");
        ImageView icon = start().popPermission.getContentView().findViewById(R.id.iv_icon);
        assertNotNull(icon.getDrawable());
    }

    @Test
    public void grantDismissesAndStartsSdksAndAds() {
        MainActivity activity = start();
        view(activity, R.id.tv_permission_access).performClick();
        assertFalse(activity.popPermission.isShowing());
        // The first ReYun log line records the app key from resources and the default channel.
        assertEquals("init appKey=" + activity.getString(R.string.ry_app_key) + " channel=xiaomiMS",
                ShadowLog.getLogsForTag(ReYunTracking.TAG).get(0).msg);
        // With no config server the ad layer still starts and tells the engine.
        long end = System.currentTimeMillis() + 10000;
        // Idles and yields until the engine hears INIT_SUCCEED, and fails once 10 seconds have
        // passed.
        while (!ShadowLog.getLogsForTag(UnityPlayer.TAG).toString().contains("INIT_SUCCEED")) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }

    @Test
    public void denyFinishes() {
        MainActivity activity = start();
        view(activity, R.id.tv_permission_deny).performClick();
        // Deny only finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void policyLinksOpenTheChannelUrls() {
        MainActivity activity = start();
        TextView content = view(activity, R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // getNextStartedActivity removes the intent it returns, so the second read below sees the
        // terms link's intent, not the privacy one.
        links[0].onClick(content);
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(UrlUtil.getPrivacyPolicy(activity), privacy.getData().toString());
        links[1].onClick(content);
        assertEquals(UrlUtil.getTermOfUse(activity), shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void urlUtilFollowsTheChannel() {
        Application app = RuntimeEnvironment.getApplication();
        // Each row is channel, privacy URL, terms URL. xiaomiMS and oppo_ms share their URLs,
        // while each other channel has its own pair.
        String[][] cases = {
                {"xiaomiMS", "https://cdn.example/document/studio/gameone/privacyPolicy.html", "https://cdn.example/document/studio/gameone/terms-of-use.html"},
                {"oppo_ms", "https://cdn.example/document/studio/gameone/privacyPolicy.html", "https://cdn.example/document/studio/gameone/terms-of-use.html"},
                {"hw_os", "http://docs.example/game/Privacypolicy.html", "http://docs.example/game/Terms_of_use.html"},
                {"ttt", "http://docs.example/game/Privacy_policy.html", "http://docs.example/game/Service_policy.html"},
                {"vivo", "https://cdn.example/document/gametwo/privacyPolicy.html", "https://cdn.example/document/gametwo/terms-of-use.html"},
        };
        for (String[] c : cases) {
            setChannel(c[0]);
            assertEquals(c[1], UrlUtil.getPrivacyPolicy(app));
            assertEquals(c[2], UrlUtil.getTermOfUse(app));
        }
    }

    @Test
    public void feedBackToastFollowsTheChannel() {
        Application app = RuntimeEnvironment.getApplication();
        // No channel is set in this test, so the toast is the Chinese one. After switching to
        // hw_os, the same call shows the English text.
        UrlUtil.feedBack(app);
        assertEquals("如遇任何问题,请联系service@support.example", ShadowToast.getTextOfLatestToast());
        setChannel("hw_os");
        UrlUtil.feedBack(app);
        assertEquals("Please contact service@support.example", ShadowToast.getTextOfLatestToast());
    }
}
