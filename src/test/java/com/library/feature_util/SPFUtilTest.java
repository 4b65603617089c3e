/*
 * Checks SPFUtil's stored ad statistics and switches against a Robolectric app. The tests seed
 * config by writing straight into the preferences file, then call SPFUtil. They compare its
 * results, and the events it reports through EventManager, to fixed values.
 */
package com.library.feature_util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.feature_event.EventManager;
import com.example.feature_event.common.IEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SPFUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Collects every event SPFUtil reports, as the name plus the params JSON.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void recordEvents() {
        IEvent recorder = (name, params) -> events.add(params == null ? name : name + params);
        // Runs before each test, so the shared EventManager reports only into this test's list.
        EventManager.instance.init(RuntimeEnvironment.getApplication(), recorder);
    }

    private SharedPreferences prefs() {
        // SPFUtil's own preferences file; writing to it sets the config that SPFUtil reads back.
        return context.getSharedPreferences("_ad_spf", Context.MODE_PRIVATE);
    }

    @Test
    public void positionCacheIdPicksByCtr() {
        // No stored id list gives null; a single id is returned as it is.
        assertNull(SPFUtil.getPositionCacheId(context, "pos"));
        prefs().edit().putString("pos_id", "only").apply();
        assertEquals("only", SPFUtil.getPositionCacheId(context, "pos"));

        prefs().edit().putString("pos_id", "a,b").apply();
        // With no statistics yet, the first entry of a comma-separated list wins.
        assertEquals("a", SPFUtil.getPositionCacheId(context, "pos"));
        // a: 1 click in 2 impressions is above the expected 0.3, so b goes first.
        SPFUtil.recordAdIdIm(context, "pos", "a");
        SPFUtil.recordAdIdIm(context, "pos", "a");
        SPFUtil.recordAdClickCnt(context, "pos", "a");
        // One click over two impressions gives a CTR of exactly 0.5.
        assertEquals(0.5f, SPFUtil.getAdIdCurCtr(context, "pos", "a"), 0f);
        assertEquals("b", SPFUtil.getPositionCacheId(context, "pos"));
        // Both above: the first.
        SPFUtil.recordAdIdIm(context, "pos", "b");
        SPFUtil.recordAdClickCnt(context, "pos", "b");
        assertEquals("a", SPFUtil.getPositionCacheId(context, "pos"));
        // Ignoring the CTR takes the first too.
        prefs().edit().putString("pos_id", "b,a").putBoolean("pos_ignore_ctr", true).apply();
        assertEquals("b", SPFUtil.getPositionCacheId(context, "pos"));
    }

    @Test
    public void adTypeImpressionsAndClicksReportEvents() {
        SPFUtil.recordAdTypeIm(context, SPFUtil.KEY_AD_TYPE_NATIVE);
        SPFUtil.recordAdTypeIm(context, SPFUtil.KEY_AD_TYPE_NATIVE);
        SPFUtil.recordAdTypeClick(context, SPFUtil.KEY_AD_TYPE_NATIVE);
        SPFUtil.recordAdTypeIm(context, SPFUtil.KEY_AD_TYPE_REWARD);
        SPFUtil.recordAdTypeClick(context, SPFUtil.KEY_AD_TYPE_REWARD);
        // Each impression reports the type with its running count. A click reports type_click with
        // the click count, then type_click again with the type's impression count as im_cnt.
        // Counts are kept per type, so reward starts again at 1.
        assertEquals(List.of("native1", "native2", "native_click1", "native_click{\"im_cnt\":2}",
                "reward1", "reward_click1", "reward_click{\"im_cnt\":1}"), events);
    }

    @Test
    public void shotAndDefenseFollowNativeImpressions() {
        assertFalse(SPFUtil.needShot(context, "pos"));
        // Sets a shot list of 2,4 and a native defense threshold of 3 for pos, with no native
        // impressions recorded yet.
        prefs().edit().putString("pos_shot", "2,4").putInt("pos_defense_native", 3).apply();
        assertTrue(SPFUtil.needDefense(context, "pos"));
        assertFalse(SPFUtil.needShot(context, "pos"));
        SPFUtil.recordAdNativeIm(context, "pos");
        // After one recorded native impression, the 2,4 list asks for a shot.
        assertTrue(SPFUtil.needShot(context, "pos"));
        SPFUtil.recordAdNativeIm(context, "pos");
        // Two recorded impressions turn off the defense set at 3.
        assertFalse(SPFUtil.needDefense(context, "pos"));
        prefs().edit().putString("pos_shot", "3").apply();
        // At two impressions, a shot list of just 3 asks for a shot.
        assertTrue(SPFUtil.needShot(context, "pos"));
    }

    @Test
    public void fakeCloseV2TakesTheCachedDrawsInTurn() {
        prefs().edit().putString("key_random_cache", "0,2").putFloat("key_fsr_v2", 0.5f).apply();
        // 0.5 of the bound 3 makes 1: a draw of 0 shows, 2 does not.
        assertTrue(SPFUtil.needShowFcV2(context));
        assertFalse(SPFUtil.needShowFcV2(context));
        // Both cached draws are used up, leaving the cache empty.
        assertEquals("", prefs().getString("key_random_cache", null));
        prefs().edit().putFloat("key_fsr_v2", 1f).apply();
        // With the cache used up, a rate of 1 shows and a rate of 0 does not.
        assertTrue(SPFUtil.needShowFcV2(context));
        prefs().edit().putFloat("key_fsr_v2", 0f).apply();
        assertFalse(SPFUtil.needShowFcV2(context));
    }

    @Test
    public void storedSwitchesAndDefaults() {
        // When unset, the decor selection defaults to 1 and an enable switch returns the caller's
        // default.
        assertEquals(1, SPFUtil.getDecorDefaultSel(context));
        assertTrue(SPFUtil.getAdEnableValue(context, SPFUtil.KEY_INTER, true));
        // An enable switch is stored under its key plus _enabled.
        prefs().edit().putInt(SPFUtil.KEY_DECOR_DEFAULT_SEL, 2).putBoolean(SPFUtil.KEY_INTER + "_enabled", false).apply();
        assertEquals(2, SPFUtil.getDecorDefaultSel(context));
        assertFalse(SPFUtil.getAdEnableValue(context, SPFUtil.KEY_INTER, true));
    }
}
