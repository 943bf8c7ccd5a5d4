/*
 * Tests how applying a remote config changes hosts, the comic image config, ad ids, the ad switch,
 * placements, free reading and tips. Each test builds the answer through config, calls
 * AdConfigLoader.applyRemoteConfig directly on the test thread, and then reads the singletons and
 * preferences it changed. Within a test, state carries over from one apply to the next, and
 * several cases use this to show that a value is kept.
 */
package com.welnora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.manhua.data.bean.ComicImageConifg;
import com.tr.danmu.sdk.TrDanMuSdk;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TreeMap;

public class ApplyConfigTest extends LoaderFixture {
    /**
     * Starts each test with no user in memory and no tips, so earlier state does not decide a
     * result.
     */
    @Before
    public void noUserNoTips() {
        UserManager.getInstance().user = null;
        TipsConfigManager tips = TipsConfigManager.getInstance();
        tips.limitTips = tips.downloadTips = null;
    }

    private static boolean adsAfter(String data) throws Exception {
        // Clears the user each time, so only what preferences hold at that moment decides the
        // membership check.
        UserManager.getInstance().user = null;
        AdConfigLoader.applyRemoteConfig(config(data));
        return AdManager.getInstance().adEnabled;
    }

    private static String time(long millis) {
        // Formats in the same pattern and default time zone that DateHelper parses with, so the
        // text round-trips.
        return new SimpleDateFormat(DateHelper.DEFAULT_PATTERN, Locale.US).format(new Date(millis));
    }

    @Test
    public void hostsAreStoredOnlyWhenPresentAndNonEmpty() throws Exception {
        AdConfigLoader.applyRemoteConfig(config("{'danmuhost':'http://danmu','lb_host':'http://share','listhost':'http://list',"
                + "'host_mh':{'dynichost':'http://comic-dyn','dirhost':'http://comic-dir'}}"));
        // danmuhost goes to the SDK's static host field, not to preferences.
        assertEquals("http://danmu", TrDanMuSdk.host);
        assertEquals("http://share", pref("URL_HOST_SHARE_LIEBIAN_KEY"));
        assertEquals("http://comic-dyn", pref("COMIC_URL_HOST_DYN_KEY"));

        // Empty strings for listhost, danmuhost and dirhost keep the values from the first apply,
        // as the three asserts below check.
        AdConfigLoader.applyRemoteConfig(config("{'listhost':'','danmuhost':'','host_mh':{'dirhost':''}}"));
        assertEquals("http://list", pref("URL_HOST_LIST_KEY"));
        assertEquals("http://comic-dir", pref("COMIC_URL_HOST_INFO_DIR_KEY"));
        assertEquals("http://danmu", TrDanMuSdk.host);
    }

    @Test
    public void comicImageConfigKeepsTheFirstHostOfEachParsableEntry() throws Exception {
        // Entry b is not an array and c's only host is empty, so both are dropped; a and d each
        // keep their first host.
        AdConfigLoader.applyRemoteConfig(config("{'mhimgxz':{'key':'k','label':'l','domain':'d','mhimghost':"
                + "{'a':['http://a1','http://a2'],'b':'not an array','c':[''],'d':['http://d1']}}}"));
        ComicImageConifg config = ComicImageHolder.config;
        assertEquals(Arrays.asList("k", "l", "d"), Arrays.asList(config.getKey(), config.getLabel(), config.getDomain()));
        // The TreeMap sorts the keys, so the comparison does not depend on HashMap order.
        assertEquals("{a=http://a1, d=http://d1}", new TreeMap<>(config.getHostKeys()).toString());

        // A config without mhimgxz leaves the held object untouched, while a non-object mhimgxz
        // clears it to null.
        AdConfigLoader.applyRemoteConfig(config("{}"));
        assertSame(config, ComicImageHolder.config);
        AdConfigLoader.applyRemoteConfig(config("{'mhimgxz':'text'}"));
        assertNull(ComicImageHolder.config);
    }

    @Test
    public void adAppIdsAreThoseOfTheFirstEntryForThisPackage() throws Exception {
        // Seeds an old value to show that a provider with no entry for this package overwrites it
        // with the empty string.
        PrefsHelper.putString("SP_AD_HOST_CSJ_KEY", "old");
        // Only entries whose pkg equals the app's package count, and the first match wins, so g1
        // beats g2; a matching entry without id gives the empty string.
        AdConfigLoader.applyRemoteConfig(config("{'swlsdkhost':'','gdtappid':[{'pkg':'other','id':'x'},"
                + "{'pkg':'com.welnora','id':'g1'},{'pkg':'com.welnora','id':'g2'}],'csjappid':[{'pkg':'other','id':'c'}],"
                + "'gm_appid':[{'pkg':'com.welnora','id':'m'}],'bd_appid':[{'pkg':'com.welnora'}]}"));
        // An empty swlsdkhost is stored as empty, unlike the hosts in the first test.
        assertEquals("", pref("SP_AD_HOST_SWL_KEY"));
        assertEquals("g1", pref("SP_AD_HOST_GDT_KEY"));
        assertEquals("", pref("SP_AD_HOST_CSJ_KEY"));
        assertEquals("m", pref("SP_AD_TT_GM_APPID_KEY"));
        assertEquals("", pref("SP_AD_HOST_BAIDU_KEY"));
    }

    @Test
    public void adsShowOnlyForSwitchOneWithoutMembershipOrRunningFreePeriod() throws Exception {
        // adswitch 1 turns ads on; adswitch 2 or a missing switch keeps them off.
        assertTrue(adsAfter("{'adswitch':1}"));
        assertFalse(adsAfter("{'adswitch':2}"));
        assertFalse(adsAfter("{}"));
        // Either membership flag in the stored user turns ads off; a user with neither leaves them
        // on.
        PrefsHelper.putString("SP_USER_INFO_KEY", "{\"noAd\":true}");
        assertFalse(adsAfter("{'adswitch':1}"));
        PrefsHelper.putString("SP_USER_INFO_KEY", "{\"kingPower\":true}");
        assertFalse(adsAfter("{'adswitch':1}"));
        PrefsHelper.putString("SP_USER_INFO_KEY", "{}");
        assertTrue(adsAfter("{'adswitch':1}"));

        long now = System.currentTimeMillis();
        // An end time an hour ahead does not stop ads on its own. With a vip object present it
        // does, until a stored server time two hours ahead, which is later than the end, makes the
        // period count as over.
        PrefsHelper.putString("SP_VIP_END_TIME_KEY", time(now + 3600000));
        assertTrue(adsAfter("{'adswitch':1}"));
        assertFalse(adsAfter("{'adswitch':1,'vip':{}}"));
        PrefsHelper.putString("SP_VIP_SERVER_TIME_KEY", time(now + 7200000));
        assertTrue(adsAfter("{'adswitch':1,'vip':{}}"));
        // With both times in the past, ads also stay on, and refresh then removes the end time
        // that has passed.
        PrefsHelper.putString("SP_VIP_END_TIME_KEY", time(now - 3600000));
        PrefsHelper.putString("SP_VIP_SERVER_TIME_KEY", time(now - 7200000));
        assertTrue(adsAfter("{'adswitch':1,'vip':{}}"));
        VipTimeHelper.refresh();
        assertEquals("", VipTimeHelper.getEndTime());
    }

    @Test
    public void placementsChangeOnlyWhileAdsAreOn() throws Exception {
        // Seconds in the config become milliseconds in preferences: 1.5 gives 1500, 2.5 gives 2500
        // and 0.5 gives 500, as asserted below.
        AdConfigLoader.applyRemoteConfig(config("{'adswitch':1,'free_time_h':3,'adrandom':true,"
                + "'open_v':{'timeout':1.5,'v_tips_c':2},"
                + "'preload_countdown':2.5,'toforeground':{'fetchDelay':0.5},'bannerbottom':{'n':0},'bannerbottom_n':{'n':1},"
                + "'insertstsw2':{'n':2},'topweek':{'n':3}}"));
        AdManager ads = AdManager.getInstance();
        assertEquals(3, ads.freeTimeHours);
        assertTrue(PrefsHelper.getBoolean("SP_AD_RANDOM_LOAD_KEY", false));
        assertEquals(1500, PrefsHelper.prefs().getInt("SPLASH_AD_TIMEOUT_TIME_KEY", 0));
        assertEquals(2, PrefsHelper.prefs().getInt("SPLASH_TIPS_SHOW_MAX_KEY", 0));
        assertEquals(2500, PrefsHelper.prefs().getInt("SP_VIDEO_AD_PRELOAD_MOODULE_B_COUNTDOWN_KEY", 0));
        assertEquals(500, PrefsHelper.prefs().getInt("SPLASH_AD_FETCHDELAY_SHOW_KEY", 0));
        // The registry entry for bannerbottom holds bannerbottom_n's object, with n 1, not the
        // object under bannerbottom.
        assertEquals(1, AdConfigRegistry.CONFIGS.get("bannerbottom").getInt("n"));
        assertEquals(2, AdConfigRegistry.CONFIGS.get("insertstsw2").getInt("n"));
        assertSame(ads.topWeekConfig, AdConfigRegistry.CONFIGS.get("topweek"));
        assertSame(ads.openVideoConfig, AdConfigRegistry.CONFIGS.get("open_v"));
        // page_web_insert is registered even though the config has no such key.
        assertTrue(AdConfigRegistry.CONFIGS.containsKey("page_web_insert"));

        JSONObject topWeek = ads.topWeekConfig;
        // With adswitch 0, free_time_h and topweek are ignored: the hours stay at 3, and the field
        // and the registry keep the same placement object.
        AdConfigLoader.applyRemoteConfig(config("{'adswitch':0,'free_time_h':9,'topweek':{'n':9}}"));
        assertFalse(ads.adEnabled);
        assertEquals(3, ads.freeTimeHours);
        assertSame(topWeek, ads.topWeekConfig);
        assertSame(topWeek, AdConfigRegistry.CONFIGS.get("topweek"));
    }

    @Test
    public void freeReadingFlagsListAndEndTimers() throws Exception {
        FreeAdState state = FreeAdState.Holder.INSTANCE;
        // commit writes synchronously; the book end time is 300 ms ahead and the comic end time 1
        // ms in the past.
        PrefsHelper.prefs().edit().putLong("SP_FREE_AD_END_TIME_KEY", System.currentTimeMillis() + 300)
                .putLong("SP_FREE_AD_END_TIME_COMIC_KEY", System.currentTimeMillis() - 1).commit();
        AdConfigLoader.applyRemoteConfig(config("{'adswitch':1,'read_video_free':{'position':'insertstsw,topright',"
                + "'addtimes':2,'list':['b1','b2'],'linktxt':'free'}}"));
        // The asserts show that the position text 'insertstsw,topright' sets only insertFree,
        // while 'all' below sets all three flags.
        assertEquals(Arrays.asList(false, true, false), Arrays.asList(state.chapterMidFree, state.insertFree, state.topRightFree));
        assertEquals(2, state.addTimes);
        assertEquals(Arrays.asList("b1", "b2"), state.freeList);
        assertEquals("free", state.linkText);
        // The future book end time starts a free period, and the comic end time that has passed is
        // removed at once.
        assertTrue(state.bookFreeActive);
        assertFalse(PrefsHelper.contains("SP_FREE_AD_END_TIME_COMIC_KEY"));
        // Polls until the book end timer, due about 300 ms later, has cleared both the flag and
        // the key.
        waitFor(() -> !state.bookFreeActive && !PrefsHelper.contains("SP_FREE_AD_END_TIME_KEY"));

        // A read_video_free without list keeps the earlier freeList.
        AdConfigLoader.applyRemoteConfig(config("{'adswitch':1,'read_video_free':{'position':'all'}}"));
        assertEquals(Arrays.asList(true, true, true), Arrays.asList(state.chapterMidFree, state.insertFree, state.topRightFree));
        assertEquals(Arrays.asList("b1", "b2"), state.freeList);
    }

    @Test
    public void tipsApplyWhenClosedAndAdsOnOrTheButtonIsHidden() throws Exception {
        TipsConfigManager tips = TipsConfigManager.getInstance();
        // With ads off, the closed limit tip is not applied, but the download tip is, because its
        // button is hidden; its target is the object named by ad_pos_name, here mine.
        AdConfigLoader.applyRemoteConfig(config("{'adswitch':0,'ad_pos_name':'mine','mine':{'t':1},"
                + "'tslimit':{'clo':true},'xz_tips_conf':{'clo':true,'is_show_tgbtn':false}}"));
        assertNull(tips.limitTips);
        assertEquals(1, tips.downloadTipsTarget.getInt("t"));
        // With ads on, the limit tip applies with get_monney_ads as its target, while a download
        // tip whose clo is false keeps the earlier target.
        AdConfigLoader.applyRemoteConfig(config("{'adswitch':1,'get_monney_ads':{'t':2},'tslimit':{'clo':true},'xz_tips_conf':{'clo':false}}"));
        assertEquals(2, tips.limitTipsTarget.getInt("t"));
        assertTrue(tips.limitTips.getBoolean("clo"));
        assertEquals(1, tips.downloadTipsTarget.getInt("t"));
    }
}
