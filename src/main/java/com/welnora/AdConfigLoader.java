/*
 * Loads remote app and ad configuration at startup and applies it to preferences and shared
 * singletons. startLoad reads a cached JSON copy first; if one exists it is applied on a
 * background task, and a fresh copy is then fetched without delay. If there is no cache,
 * requestConfig(true) fetches from the network and starts a two-second fallback that moves the
 * welcome screen on. When the fetch finishes, the result is stored as the next cache, the ad app
 * ids are compared and may trigger a restart, and the result is passed to applyRemoteConfig. The
 * usedCache flag decides whether that last step runs on a background task or directly on the
 * calling thread.
 */
package com.welnora;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.biquge.ebook.app.bean.CacheBean;
import com.biquge.ebook.app.bean.User;
import com.biquge.ebook.app.ui.activity.WelComeActivity;
import com.manhua.data.bean.ComicImageConifg;
import com.tr.danmu.sdk.TrDanMuSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Applies remote app and ad configuration at startup, from a cached copy first when one exists and
 * then from the network. The initListener is expected to be the welcome
 * screen.
 */
public class AdConfigLoader extends BaseLoader {
    /**
     * Created only by requestConfig(true). The background fetch clears its pending callbacks when
     * the request returns, whether it succeeded or not, so the two-second fallback runnable does
     * not run after that point.
     */
    public Handler delayHandler;
    /**
     * Set to true once a cached config has been applied, or once the two-second fallback has
     * fired. onPostExecute reads it: when it is false the network result goes through
     * ApplyConfigTask, and when it is true the result is applied directly.
     */
    public boolean usedCache;
    /**
     * When non-null it is cast to WelComeActivity, both in the fallback runnable and in the
     * restart path. Any other implementation would therefore throw ClassCastException there.
     */
    public final InitListener initListener;

    public AdConfigLoader(Activity activity, InitListener callback) {
        // hostActivity is a field inherited from BaseLoader. It is set here so the base class can
        // use the activity.
        this.hostActivity = activity;
        this.initListener = callback;
    }

    /**
     * Static and stateless apart from the preferences and singletons it writes. A null result, or
     * a result without a "data" object, returns before anything is written. The steps run in a
     * fixed order: hosts, comic hosts, comic image config, per-package ad app ids,
     * AppConfigManager parsing, the ad on/off decision, per-slot ad configs, free-period state,
     * and finally the tip configs.
     */
    public static void applyRemoteConfig(JSONObject result) {
        if (result == null) {
            return;
        }
        JSONObject data = result.optJSONObject("data");
        if (data == null) {
            return;
        }
        // Each host is written only when its key is present and its value is non-empty. A missing
        // or blank value therefore keeps whatever host was stored earlier.
        if (data.has("danmuhost")) {
            String value = data.optString("danmuhost");
            if (!TextUtils.isEmpty(value)) TrDanMuSdk.setHost(value);
        }
        if (data.has("ucenterhost")) {
            String value = data.optString("ucenterhost");
            if (!TextUtils.isEmpty(value)) PrefsHelper.putString("URL_HOST_LIEBIAN_KEY", value);
        }
        if (data.has("lb_host")) {
            String value = data.optString("lb_host");
            if (!TextUtils.isEmpty(value)) PrefsHelper.putString("URL_HOST_SHARE_LIEBIAN_KEY", value);
        }
        if (data.has("cloudhost")) {
            String value = data.optString("cloudhost");
            if (!TextUtils.isEmpty(value)) PrefsHelper.putString("SP_GET_AD_URL_KEY_V9", value);
        }
        if (data.has("confhost")) {
            String value = data.optString("confhost");
            if (!TextUtils.isEmpty(value)) PrefsHelper.putString("SP_GET_AD_CONF_URL_KEY", value);
        }
        if (data.has("dynichost")) {
            String value = data.optString("dynichost");
            if (!TextUtils.isEmpty(value)) PrefsHelper.putString("URL_HOST_DYNIC_KEY", value);
        }
        if (data.has("listhost")) {
            String value = data.optString("listhost");
            if (!TextUtils.isEmpty(value)) PrefsHelper.putString("URL_HOST_LIST_KEY", value);
        }
        if (data.has("chaphost")) {
            String value = data.optString("chaphost");
            if (!TextUtils.isEmpty(value)) PrefsHelper.putString("URL_HOST_CHAP_KEY", value);
        }
        if (data.has("xzhost")) {
            String value = data.optString("xzhost");
            if (!TextUtils.isEmpty(value)) PrefsHelper.putString("URL_HOST_XIAZAI_KEY", value);
        }
        if (data.has("imagehost")) {
            String value = data.optString("imagehost");
            if (!TextUtils.isEmpty(value)) PrefsHelper.putString("URL_HOST_IMAGE_KEY", value);
        }
        if (data.has("souhost")) {
            String value = data.optString("souhost");
            if (!TextUtils.isEmpty(value)) PrefsHelper.putString("URL_HOST_SOUSUO_KEY", value);
        }
        if (data.has("dirhost")) {
            String value = data.optString("dirhost");
            if (!TextUtils.isEmpty(value)) PrefsHelper.putString("URL_HOST_INFO_DIR_KEY", value);
        }
        // The nested host_mh object carries the comic hosts. They follow the same
        // present-and-non-empty rule and are written under the COMIC_-prefixed preference keys.
        JSONObject mh = data.optJSONObject("host_mh");
        if (mh != null) {
            if (mh.has("dynichost")) {
                String value = mh.optString("dynichost");
                if (!TextUtils.isEmpty(value)) PrefsHelper.putString("COMIC_URL_HOST_DYN_KEY", value);
            }
            if (mh.has("listhost")) {
                String value = mh.optString("listhost");
                if (!TextUtils.isEmpty(value)) PrefsHelper.putString("COMIC_URL_HOST_LIST_KEY", value);
            }
            if (mh.has("souhost")) {
                String value = mh.optString("souhost");
                if (!TextUtils.isEmpty(value)) PrefsHelper.putString("COMIC_URL_HOST_SOUSUO_KEY", value);
            }
            if (mh.has("chaphost")) {
                String value = mh.optString("chaphost");
                if (!TextUtils.isEmpty(value)) PrefsHelper.putString("COMIC_URL_HOST_CHAP_KEY", value);
            }
            if (mh.has("dirhost")) {
                String value = mh.optString("dirhost");
                if (!TextUtils.isEmpty(value)) PrefsHelper.putString("COMIC_URL_HOST_INFO_DIR_KEY", value);
            }
        }
        // When mhimgxz is present but is not an object, config stays null and
        // ComicImageHolder.config is cleared. When the key is absent, the holder is left
        // untouched.
        if (data.has("mhimgxz")) {
            ComicImageConifg config = null;
            JSONObject imageObj = data.optJSONObject("mhimgxz");
            if (imageObj != null) {
                config = new ComicImageConifg();
                String key = imageObj.optString("key");
                String label = imageObj.optString("label");
                String domain = imageObj.optString("domain");
                JSONObject hostKeys = imageObj.optJSONObject("mhimghost");
                HashMap<String, String> map = new HashMap<>();
                if (hostKeys != null) {
                    // Each value's text is parsed as a JSON array, and only its first non-empty
                    // entry is kept. For example, {"cdn":["h1","h2"]} gives the map entry cdn→h1.
                    // An empty array or a blank first entry leaves the key out of the map.
                    Iterator<String> iterator = hostKeys.keys();
                    while (iterator.hasNext()) {
                        // The try sits inside the loop, so a value that is not valid array text
                        // skips only that key and iteration continues with the next one.
                        try {
                            String keyName = iterator.next();
                            String hostValues = hostKeys.getString(keyName);
                            if (!TextUtils.isEmpty(hostValues)) {
                                JSONArray hostsArray = new JSONArray(hostValues);
                                if (hostsArray.length() > 0) {
                                    String host = hostsArray.optString(0);
                                    if (!TextUtils.isEmpty(host)) map.put(keyName, host);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                config.setKey(key);
                config.setLabel(label);
                config.setDomain(domain);
                config.setHostKeys(map);
            }
            ComicImageHolder.config = config;
        }
        // All four id lookups share this single try. An exception partway through skips the
        // remaining writes but does not stop the rest of the method.
        try {
            // Unlike the hosts above, swlsdkhost is written even when its value is empty.
            if (data.has("swlsdkhost")) {
                PrefsHelper.putString("SP_AD_HOST_SWL_KEY", data.optString("swlsdkhost"));
            }
            // gdtappid is an array of {pkg, id} objects, and the first entry whose pkg equals this
            // app's package name wins. For example,
            // [{"pkg":"a.b","id":"1"},{"pkg":"c.d","id":"2"}] in package c.d gives "2". With no
            // match, or no array at all, an empty string is stored, which clears the previous id.
            String gdtValue = "";
            JSONArray gdtArray = data.optJSONArray("gdtappid");
            if (gdtArray != null && gdtArray.length() > 0) {
                int length = gdtArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject item = gdtArray.optJSONObject(i);
                    if (item != null) {
                        String pkg = item.optString("pkg");
                        if (AppHelper.getPackageName().equals(pkg)) {
                            gdtValue = item.optString("id", "");
                            break;
                        }
                    }
                }
            }
            PrefsHelper.putString("SP_AD_HOST_GDT_KEY", gdtValue);

            // Same package-matching rule as for gdtappid. The result is stored under
            // SP_AD_HOST_CSJ_KEY, and an empty string is stored when nothing matches.
            String csjValue = "";
            JSONArray csjArray = data.optJSONArray("csjappid");
            if (csjArray != null && csjArray.length() > 0) {
                int length = csjArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject item = csjArray.optJSONObject(i);
                    if (item != null) {
                        String pkg = item.optString("pkg");
                        if (AppHelper.getPackageName().equals(pkg)) {
                            csjValue = item.optString("id", "");
                            break;
                        }
                    }
                }
            }
            PrefsHelper.putString("SP_AD_HOST_CSJ_KEY", csjValue);

            // Same package-matching rule. The result goes to SP_AD_TT_GM_APPID_KEY, which
            // requestConfig later reads when building the ad id string.
            String gmValue = "";
            JSONArray gmArray = data.optJSONArray("gm_appid");
            if (gmArray != null && gmArray.length() > 0) {
                int length = gmArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject item = gmArray.optJSONObject(i);
                    if (item != null) {
                        String pkg = item.optString("pkg");
                        if (AppHelper.getPackageName().equals(pkg)) {
                            gmValue = item.optString("id", "");
                            break;
                        }
                    }
                }
            }
            PrefsHelper.putString("SP_AD_TT_GM_APPID_KEY", gmValue);

            // Same package-matching rule for bd_appid. It is the last of the four ids joined
            // together in requestConfig.
            String baiduValue = "";
            JSONArray baiduArray = data.optJSONArray("bd_appid");
            if (baiduArray != null && baiduArray.length() > 0) {
                int length = baiduArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject item = baiduArray.optJSONObject(i);
                    if (item != null) {
                        String pkg = item.optString("pkg");
                        if (AppHelper.getPackageName().equals(pkg)) {
                            baiduValue = item.optString("id", "");
                            break;
                        }
                    }
                }
            }
            PrefsHelper.putString("SP_AD_HOST_BAIDU_KEY", baiduValue);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs before the ad decision below, because that check reads getVipConfig from the same
        // manager.
        AppConfigManager.getInstance().parse(data);

        // Only the exact value 1 enables ads. A missing key defaults to 0, which means ads are
        // off.
        int adFlag = data.optInt("adswitch", 0);
        boolean shouldShowAd = adFlag == 1;
        // Users with an ad-free or king membership see no ads
        if (shouldShowAd) {
            // The user is loaded lazily when it has not been loaded yet. If it is still null after
            // loading, the user counts as not ad-free.
            UserManager userManager = UserManager.getInstance();
            if (userManager.user == null) {
                userManager.loadUser();
            }
            User user = userManager.user;
            // A null user gives false. isNoAd true gives true. Otherwise the result follows
            // isKingPower.
            boolean adFree;
            if (user != null) {
                if (!user.isNoAd()) {
                    adFree = user.isKingPower();
                } else {
                    adFree = true;
                }
            } else {
                adFree = false;
            }
            if (adFree) {
                shouldShowAd = false;
            }
        }
        // Ads stay off while a free period is still running
        if (shouldShowAd && AppConfigManager.getInstance().getVipConfig() != null) {
            // This check only runs when a VIP config exists. The start time is the server time, or
            // the device clock when the server time is empty. Ads are turned off only when both
            // the start time and the current time are before the end time. For example, with end
            // 12:00, server 11:00 and now 11:30, ads go off; with now 12:30, they stay on.
            String end = VipTimeHelper.getEndTime();
            if (!TextUtils.isEmpty(end)) {
                long endMillis = DateHelper.parseToMillis(end, DateHelper.DEFAULT_PATTERN);
                String start = VipTimeHelper.getServerTime();
                long startMillis = !TextUtils.isEmpty(start) ? DateHelper.parseToMillis(start, DateHelper.DEFAULT_PATTERN) : System.currentTimeMillis();
                if (startMillis < endMillis && System.currentTimeMillis() < endMillis) {
                    shouldShowAd = false;
                }
            }
        }
        // This flag gates the whole slot block below as well as the tip logic further down. While
        // ads are off, none of the AdManager slot fields or registry entries are touched, so they
        // keep whatever values they had before.
        AdManager.getInstance().adEnabled = shouldShowAd;

        if (AdManager.getInstance().adEnabled) {
            AdManager adManager = AdManager.getInstance();

            // freeTimeHours changes only when the key is present; otherwise the earlier value
            // stays.
            if (data.has("free_time_h")) {
                adManager.freeTimeHours = data.optInt("free_time_h");
            }
            if (data.has("adrandom")) {
                PrefsHelper.putBoolean("SP_AD_RANDOM_LOAD_KEY", data.optBoolean("adrandom"));
            }

            JSONObject openVideo = data.optJSONObject("open_v");
            // The raw object is stored first and then replaced by the result of resolveConfig. The
            // preference writes below read the replaced value.
            adManager.openVideoConfig = openVideo;
            if (openVideo != null) {
                adManager.openVideoConfig = AdManager.resolveConfig(openVideo, "open_v");
            }
            if (adManager.openVideoConfig != null) {
                if (adManager.openVideoConfig.has("timeout")) {
                    // The timeout is given in seconds as a double and stored in milliseconds. For
                    // example, 1.5 becomes 1500.
                    PrefsHelper.putInt("SPLASH_AD_TIMEOUT_TIME_KEY", (int) (adManager.openVideoConfig.optDouble("timeout") * 1000.0));
                }
                if (adManager.openVideoConfig.has("showMax")) {
                    PrefsHelper.putInt("SPLASH_AD_SHOW_MAX_KEY", adManager.openVideoConfig.optInt("showMax"));
                }
                if (adManager.openVideoConfig.has("v_tips")) {
                    PrefsHelper.putString("SPLASH_AD_VIDEO_TIPS_KEY", adManager.openVideoConfig.optString("v_tips"));
                }
                if (adManager.openVideoConfig.has("v_tips_c")) {
                    PrefsHelper.putInt("SPLASH_TIPS_SHOW_MAX_KEY", adManager.openVideoConfig.optInt("v_tips_c"));
                }
            }

            JSONObject ddObj = data.optJSONObject("open_dd");
            if (ddObj != null) {
                // Each id is written only when its own key exists, so a missing one keeps the
                // previous id.
                if (ddObj.has("csj")) PrefsHelper.putString("SP_AD_GM_DD_OPEN_CSJ_ID_KEY", ddObj.optString("csj"));
                if (ddObj.has("gdt")) PrefsHelper.putString("SP_AD_GM_DD_OPEN_GDT_ID_KEY", ddObj.optString("gdt"));
            }

            if (data.has("preload_flag")) PrefsHelper.putBoolean("SP_VIDEO_AD_PRELOAD_FLAG_KEY", data.optBoolean("preload_flag"));
            if (data.has("preload_module")) PrefsHelper.putString("SP_VIDEO_AD_PRELOAD_MOODULE_KEY", data.optString("preload_module"));
            // The countdown is given in seconds and stored in milliseconds. For example, 2.5
            // becomes 2500.
            if (data.has("preload_countdown")) PrefsHelper.putInt("SP_VIDEO_AD_PRELOAD_MOODULE_B_COUNTDOWN_KEY", (int) (data.optDouble("preload_countdown") * 1000.0));
            if (data.has("close_slop")) PrefsHelper.putInt("SP_VIDEO_CLOSE_SLOP_KEY", data.optInt("close_slop"));

            // This timeout writes the same SPLASH_AD_TIMEOUT_TIME_KEY as open_v, and because it
            // runs later its value is the one that remains. It is read with optInt before scaling,
            // so 1.5 is stored as 1000.
            adManager.toForegroundConfig = data.optJSONObject("toforeground");
            if (adManager.toForegroundConfig != null) {
                if (adManager.toForegroundConfig.has("timeout")) {
                    PrefsHelper.putInt("SPLASH_AD_TIMEOUT_TIME_KEY", (int) (adManager.toForegroundConfig.optInt("timeout") * 1000.0));
                }
                if (adManager.toForegroundConfig.has("showMax")) {
                    PrefsHelper.putInt("TOFORE_SPLASH_AD_SHOW_MAX_KEY", adManager.toForegroundConfig.optInt("showMax"));
                }
                if (adManager.toForegroundConfig.has("fetchDelay")) {
                    PrefsHelper.putInt("SPLASH_AD_FETCHDELAY_SHOW_KEY", (int) (adManager.toForegroundConfig.optDouble("fetchDelay") * 1000.0));
                }
            }

            // optJSONObject returns null for a missing or non-object key, so a slot absent from
            // this response clears its config.
            adManager.bannerShelfConfig = data.optJSONObject("bannershelf");
            adManager.shelfTextLinkConfig = data.optJSONObject("shelftxtlink");
            adManager.searchNativeConfig = data.optJSONObject("searchnative");
            adManager.categoryListConfig = data.optJSONObject("categorylist");
            adManager.floatShelfConfig = data.optJSONObject("floatshelf");
            adManager.floatReadConfig = data.optJSONObject("floatread");
            adManager.topWeekConfig = data.optJSONObject("topweek");
            adManager.topMonthConfig = data.optJSONObject("topmonth");
            adManager.topTotalConfig = data.optJSONObject("toptotal");
            adManager.topicNewConfig = data.optJSONObject("topicnew");
            adManager.topicHotConfig = data.optJSONObject("topichot");
            adManager.topicCollectConfig = data.optJSONObject("topiccollect");
            adManager.topicRecommendConfig = data.optJSONObject("topicrecommend");
            adManager.shelfNativeConfig = data.optJSONObject("shelfnative");
            adManager.bsHomeListConfig = data.optJSONObject("bshomelist");

            // The _n key is preferred whenever it is present. If it is present but is not an
            // object, the field becomes null rather than falling back to the plain key.
            if (data.has("bannerbottom_n")) {
                adManager.bannerBottomConfig = data.optJSONObject("bannerbottom_n");
            } else {
                adManager.bannerBottomConfig = data.optJSONObject("bannerbottom");
            }

            // Same preference for the _n key as above, applied to the comic bottom banner.
            if (data.has("bannerbottom_mh2_n")) {
                adManager.comicBannerBottomConfig = data.optJSONObject("bannerbottom_mh2_n");
            } else {
                adManager.comicBannerBottomConfig = data.optJSONObject("bannerbottom_mh2");
            }

            adManager.sdDetailListConfig = data.optJSONObject("sddetaillist");
            adManager.blockNativeConfig = data.optJSONObject("blocknative");
            adManager.bannerReadOverConfig = data.optJSONObject("bannerreadover");
            adManager.textLinkConfig = data.optJSONObject("textlink");
            adManager.insertPageReadOverConfig = data.optJSONObject("insertPagereadover");
            adManager.myFootprintConfig = data.optJSONObject("myfootprint");
            adManager.bannerZhanwaiConfig = data.optJSONObject("bannerzhanwai");
            adManager.rectBookDetailConfig = data.optJSONObject("rectbdetail");
            adManager.rectSdDetailConfig = data.optJSONObject("rectsddetail");
            adManager.rectBsy1Config = data.optJSONObject("rectbsy1");
            adManager.rectZnSearchConfig = data.optJSONObject("rectznsearch");
            adManager.rectZwSearchConfig = data.optJSONObject("rectzwsearch");

            // Same preference for the _n key, applied to the insertstsw2 slot.
            if (data.has("insertstsw2_n")) {
                adManager.insertStsw2Config = data.optJSONObject("insertstsw2_n");
            } else {
                adManager.insertStsw2Config = data.optJSONObject("insertstsw2");
            }

            adManager.swlPopupConfig = data.optJSONObject("swlpopup");

            // Same preference for the _n key, applied to the chapter-middle slot.
            if (data.has("chaptersmid2_n")) {
                adManager.chaptersMidConfig = data.optJSONObject("chaptersmid2_n");
            } else {
                adManager.chaptersMidConfig = data.optJSONObject("chaptersmid2");
            }

            // Same preference for the _n key, applied to the comic chapter-middle slot.
            if (data.has("chaptersmid_mh2_n")) {
                adManager.comicChaptersMidConfig = data.optJSONObject("chaptersmid_mh2_n");
            } else {
                adManager.comicChaptersMidConfig = data.optJSONObject("chaptersmid_mh2");
            }

            adManager.chaptersVideosConfig = data.optJSONObject("chaptersVideos");
            adManager.readOverVideosConfig = data.optJSONObject("readoverVideos");
            adManager.bestTopAdConfig = data.optJSONObject("besttopad");
            adManager.bestTopAd2Config = data.optJSONObject("besttopad2");
            adManager.bsInfoNativeConfig = data.optJSONObject("bsinfonative");
            adManager.comicBsInfoNativeConfig = data.optJSONObject("bsinfonative_mh");
            adManager.viewSpToReadConfig = data.optJSONObject("viewsptoread");
            adManager.comicViewSpToReadConfig = data.optJSONObject("viewsptoread_mh");
            adManager.pageReadNeedAdConfig = data.optJSONObject("page_rd_needgg");
            adManager.popupInsertConfig = data.optJSONObject("pupinsert");
            adManager.shelfRectConfig = data.optJSONObject("shelfrect");
            adManager.dirRectConfig = data.optJSONObject("dir_rect");
            adManager.dirInsertConfig = data.optJSONObject("dir_insert");
            adManager.pageWebInsertConfig = data.optJSONObject("page_web_insert");

            JSONObject freeObj = data.optJSONObject("read_video_free");
            if (freeObj != null) {
                FreeAdState freeState = FreeAdState.Holder.INSTANCE;
                // The three position flags are reset first, so values left over from an earlier
                // apply do not stay on.
                freeState.chapterMidFree = false;
                freeState.insertFree = false;
                freeState.topRightFree = false;
                freeState.addTimes = freeObj.optInt("addtimes");

                // A missing position reads as "" and is treated like "all", which turns all three
                // flags on. Otherwise only the first match, checked in the order chaptersmid,
                // insertstsw, topright, is turned on. For example, "chaptersmid,topright" enables
                // only chapterMidFree.
                String position = freeObj.optString("position");
                if (!"".equals(position) && !"all".equals(position)) {
                    if (position.contains("chaptersmid")) {
                        freeState.chapterMidFree = true;
                    } else if (position.contains("insertstsw")) {
                        freeState.insertFree = true;
                    } else if (position.contains("topright")) {
                        freeState.topRightFree = true;
                    }
                } else {
                    freeState.chapterMidFree = true;
                    freeState.insertFree = true;
                    freeState.topRightFree = true;
                }

                if (freeObj.has("list")) {
                    freeState.freeList = AdManager.parseFreeList(freeObj);
                }
                if (freeObj.has("linktxt")) {
                    freeState.linkText = freeObj.optString("linktxt");
                }
                // The stored end time is in epoch milliseconds. If it is still in the future,
                // bookFreeActive is set and a timer fires after the remaining time, for example
                // after 60000 ms when the end is one minute away. Any earlier timer is cancelled
                // first, so only one stays pending. If the time has already passed, the preference
                // is removed.
                if (PrefsHelper.contains("SP_FREE_AD_END_TIME_KEY")) {
                    long endTime = PrefsHelper.getLong("SP_FREE_AD_END_TIME_KEY", System.currentTimeMillis());
                    if (System.currentTimeMillis() < endTime) {
                        freeState.bookFreeActive = true;
                        long duration = Math.abs(endTime - System.currentTimeMillis());
                        if (freeState.bookFreeTimer != null) {
                            freeState.bookFreeTimer.cancel();
                        }
                        freeState.bookFreeTimer = new Timer();
                        freeState.bookFreeTimer.schedule(new BookFreeEndTask(freeState), duration);
                    } else {
                        AppHelper.removePref("SP_FREE_AD_END_TIME_KEY");
                    }
                }
                // Same handling for the comic free period, using its own key, flag and timer.
                if (PrefsHelper.contains("SP_FREE_AD_END_TIME_COMIC_KEY")) {
                    long endTime = PrefsHelper.getLong("SP_FREE_AD_END_TIME_COMIC_KEY", System.currentTimeMillis());
                    if (System.currentTimeMillis() < endTime) {
                        freeState.comicFreeActive = true;
                        long duration = Math.abs(endTime - System.currentTimeMillis());
                        if (freeState.comicFreeTimer != null) {
                            freeState.comicFreeTimer.cancel();
                        }
                        freeState.comicFreeTimer = new Timer();
                        freeState.comicFreeTimer.schedule(new ComicFreeEndTask(freeState), duration);
                    } else {
                        AppHelper.removePref("SP_FREE_AD_END_TIME_COMIC_KEY");
                    }
                }
            }

            // Each slot is registered under its base key. The _n variants chosen above are also
            // registered under the plain name, and null configs are registered as they are.
            AdConfigRegistry.register("open_v", adManager.openVideoConfig);
            AdConfigRegistry.register("toforeground", adManager.toForegroundConfig);
            AdConfigRegistry.register("bannershelf", adManager.bannerShelfConfig);
            AdConfigRegistry.register("shelftxtlink", adManager.shelfTextLinkConfig);
            AdConfigRegistry.register("searchnative", adManager.searchNativeConfig);
            AdConfigRegistry.register("categorylist", adManager.categoryListConfig);
            AdConfigRegistry.register("floatshelf", adManager.floatShelfConfig);
            AdConfigRegistry.register("floatread", adManager.floatReadConfig);
            AdConfigRegistry.register("topweek", adManager.topWeekConfig);
            AdConfigRegistry.register("topmonth", adManager.topMonthConfig);
            AdConfigRegistry.register("toptotal", adManager.topTotalConfig);
            AdConfigRegistry.register("topicnew", adManager.topicNewConfig);
            AdConfigRegistry.register("topichot", adManager.topicHotConfig);
            AdConfigRegistry.register("topiccollect", adManager.topicCollectConfig);
            AdConfigRegistry.register("topicrecommend", adManager.topicRecommendConfig);
            AdConfigRegistry.register("shelfnative", adManager.shelfNativeConfig);
            AdConfigRegistry.register("bshomelist", adManager.bsHomeListConfig);
            AdConfigRegistry.register("bannerbottom", adManager.bannerBottomConfig);
            AdConfigRegistry.register("bannerbottom_mh2", adManager.comicBannerBottomConfig);
            AdConfigRegistry.register("sddetaillist", adManager.sdDetailListConfig);
            AdConfigRegistry.register("blocknative", adManager.blockNativeConfig);
            AdConfigRegistry.register("bannerreadover", adManager.bannerReadOverConfig);
            AdConfigRegistry.register("textlink", adManager.textLinkConfig);
            AdConfigRegistry.register("insertPagereadover", adManager.insertPageReadOverConfig);
            AdConfigRegistry.register("myfootprint", adManager.myFootprintConfig);
            AdConfigRegistry.register("bannerzhanwai", adManager.bannerZhanwaiConfig);
            AdConfigRegistry.register("rectbdetail", adManager.rectBookDetailConfig);
            AdConfigRegistry.register("rectsddetail", adManager.rectSdDetailConfig);
            AdConfigRegistry.register("rectbsy1", adManager.rectBsy1Config);
            AdConfigRegistry.register("rectznsearch", adManager.rectZnSearchConfig);
            AdConfigRegistry.register("rectzwsearch", adManager.rectZwSearchConfig);
            AdConfigRegistry.register("insertstsw2", adManager.insertStsw2Config);
            AdConfigRegistry.register("swlpopup", adManager.swlPopupConfig);
            AdConfigRegistry.register("chaptersmid2", adManager.chaptersMidConfig);
            AdConfigRegistry.register("chaptersmid_mh2", adManager.comicChaptersMidConfig);
            AdConfigRegistry.register("chaptersVideos", adManager.chaptersVideosConfig);
            AdConfigRegistry.register("readoverVideos", adManager.readOverVideosConfig);
            AdConfigRegistry.register("besttopad", adManager.bestTopAdConfig);
            AdConfigRegistry.register("besttopad2", adManager.bestTopAd2Config);
            AdConfigRegistry.register("bsinfonative", adManager.bsInfoNativeConfig);
            AdConfigRegistry.register("bsinfonative_mh", adManager.comicBsInfoNativeConfig);
            AdConfigRegistry.register("viewsptoread", adManager.viewSpToReadConfig);
            AdConfigRegistry.register("viewsptoread_mh", adManager.comicViewSpToReadConfig);
            AdConfigRegistry.register("page_rd_needgg", adManager.pageReadNeedAdConfig);
            AdConfigRegistry.register("pupinsert", adManager.popupInsertConfig);
            AdConfigRegistry.register("shelfrect", adManager.shelfRectConfig);
            AdConfigRegistry.register("dir_rect", adManager.dirRectConfig);
            AdConfigRegistry.register("dir_insert", adManager.dirInsertConfig);
            AdConfigRegistry.register("page_web_insert", adManager.pageWebInsertConfig);
        }

        // ad_pos_name names the key that holds the ad object, and defaults to get_monney_ads.
        // Without that object, neither tip config is applied.
        JSONObject adObject = data.optJSONObject(data.optString("ad_pos_name", "get_monney_ads"));
        if (adObject != null) {
            JSONObject tsLimit = data.optJSONObject("tslimit");
            // Tips are applied only when clo is true. With ads on they are always applied; with
            // ads off, only when is_show_tgbtn is present and false.
            if (tsLimit != null && tsLimit.optBoolean("clo")) {
                if (AdManager.getInstance().adEnabled) {
                    TipsConfigManager.getInstance().applyLimitTips(tsLimit, adObject);
                } else if (tsLimit.has("is_show_tgbtn") && !tsLimit.optBoolean("is_show_tgbtn")) {
                    TipsConfigManager.getInstance().applyLimitTips(tsLimit, adObject);
                }
            }
            JSONObject xzTips = data.optJSONObject("xz_tips_conf");
            // Same rule as tslimit, applied to the download tips.
            if (xzTips != null && xzTips.optBoolean("clo")) {
                if (AdManager.getInstance().adEnabled) {
                    TipsConfigManager.getInstance().applyDownloadTips(xzTips, adObject);
                } else if (xzTips.has("is_show_tgbtn") && !xzTips.optBoolean("is_show_tgbtn")) {
                    TipsConfigManager.getInstance().applyDownloadTips(xzTips, adObject);
                }
            }
        }
    }

    /**
     * The preference value is checked first, and a database row with the same key is read when the
     * preference holds no text. Returns null when neither yields text or the text is not valid JSON.
     */
    public static JSONObject readCachedConfig() {
        JSONObject cachedConfig = null;
        try {
            String jsonString = AppHelper.getPrefValue("SP_AD_CACHE_DATA_KEY");
            if (TextUtils.isEmpty(jsonString)) {
                // The database row is read only when the preference holds no text.
                CacheBean cacheBean = CacheDbHelper.query("SP_AD_CACHE_DATA_KEY");
                if (cacheBean != null) jsonString = cacheBean.getData();
            }
            if (!TextUtils.isEmpty(jsonString)) {
                cachedConfig = new JSONObject(jsonString);
            }
        } catch (Exception e) {
            // Any parse failure results in null, which startLoad treats the same as having no
            // cache.
            e.printStackTrace();
        }
        return cachedConfig;
    }

    /**
     * showSplashDelay is true only on the no-cache path. The network work runs in doInBackground
     * and the result is handled in onPostExecute. new Handler() binds to the calling thread's
     * looper, so a call with true needs a thread that has one, such as the main thread.
     */
    public final void requestConfig(boolean showSplashDelay) {
        new AsyncRunner<>().execute(new AsyncTaskCallback<JSONObject>() {
            @Override
            public Object doInBackground() {
                // loadState is 1 while the request is running, 2 after it returns a result, and 0
                // when the result is null.
                VipTimeHelper.refresh();
                AppConfigManager.getInstance().loadState = 1;

                ArrayList<JSONObject> list = new ArrayList<>();
                // When InitResultCallback has added any object to list, the first one replaces the
                // value returned by getJson.
                JSONObject result = HttpHelper.getJson(ApiUrls.getAppInitUrl(), 0L, RequestCacheMode.NO_CACHE, new InitResultCallback(this, list), "SP_HOST_APP_INIT_KEY");
                if (list.size() > 0) {
                    result = list.get(0);
                }

                if (result != null) {
                    String json = result.toString();
                    if (!TextUtils.isEmpty(json)) {
                        // The full response is stored here, and readCachedConfig reads it on the
                        // next start.
                        PrefsHelper.putString("SP_AD_CACHE_DATA_KEY", json);
                    }
                    AppConfigManager.getInstance().loadState = 2;
                } else {
                    AppConfigManager.getInstance().loadState = 0;
                }

                Handler handler = AdConfigLoader.this.delayHandler;
                if (handler != null) {
                    // Passing null removes every pending callback and message, which includes the
                    // two-second fallback.
                    handler.removeCallbacksAndMessages(null);
                }
                return result;
            }

            @Override
            public void onPostExecute(Object o) {
                JSONObject result = (JSONObject) o;
                super.onPostExecute(result);
                // This check runs only on the cached path, and only when the restart flag is true,
                // which is its default. The ids read here are the ones already stored in
                // preferences, because this result is applied only at the end of this method.
                if (!showSplashDelay && PrefsHelper.getBoolean("SP_RESTART_APP_FLAG_KEY", true)) {
                    String ttId = PrefsHelper.getString("SP_AD_TT_GM_APPID_KEY", "");
                    String csjId = PrefsHelper.getString("SP_AD_HOST_CSJ_KEY", "");
                    String gdtId = PrefsHelper.getString("SP_AD_HOST_GDT_KEY", "");
                    String bdtId = PrefsHelper.getString("SP_AD_HOST_BAIDU_KEY", "");

                    // The ids are joined with "=" and then every "=" is removed, so the result is
                    // a plain concatenation. For example, "1", "", "3" and "4" give "134". The
                    // stored old value is stripped the same way, so both forms compare equal.
                    String newIds = StringBuilderHelper.build(ttId, "=", csjId, "=", gdtId)
                            .append("=").append(bdtId).toString().replace("=", "");

                    String oldIds = PrefsHelper.getString("SP_APP_AD_APPID_DATA_KEY", "").replace("=", "");

                    // Ad app ids changed since the last start: store them and restart if needed
                    if (!TextUtils.isEmpty(oldIds) && !newIds.equals(oldIds)) {
                        // The new ids are stored, a memory flag is set, and an event is posted. If
                        // needRestart allows it, the app restarts through the welcome activity.
                        PrefsHelper.putString("SP_APP_AD_APPID_DATA_KEY", newIds);
                        MemoryFlags.put("SP_APP_AD_APPID_DATA_KEY", Boolean.TRUE);
                        EventNotifier.post("SP_APP_AD_APPID_DATA_KEY", null);
                        InitListener listener = AdConfigLoader.this.initListener;
                        if (listener != null) {
                            WelComeActivity welcomeActivity = (WelComeActivity) listener;
                            if (RestartHelper.needRestart("SP_APP_AD_APPID_DATA_KEY")) {
                                AdManager.restartApp(welcomeActivity);
                                return;
                            }
                        }
                        // Returning here, whether or not a restart happened, means this result is
                        // not applied in this run.
                        return;
                    }
                    // On the first run nothing is stored yet, so the ids are saved and the result
                    // is applied normally.
                    if (TextUtils.isEmpty(oldIds)) {
                        PrefsHelper.putString("SP_APP_AD_APPID_DATA_KEY", newIds);
                    }
                }
                // The result may be null, in which case applyRemoteConfig returns without doing
                // anything. When usedCache is false the apply runs on a background task; when it
                // is true it runs directly on this thread.
                if (!usedCache) {
                    new AsyncRunner<>().execute(new ApplyConfigTask(AdConfigLoader.this, result));
                } else {
                    AdConfigLoader.applyRemoteConfig(result);
                }
            }
        });

        // Wait at most two seconds for the network config before continuing
        if (showSplashDelay) {
            (delayHandler = new Handler()).postDelayed(() -> {
                // After two seconds without a network result, the loader marks the cache as used
                // so that the later result is applied directly. It then moves the welcome screen
                // on with enterNext(false, null).
                usedCache = true;
                InitListener listener = this.initListener;
                if (listener != null) {
                    ((WelComeActivity) listener).enterNext(false, null);
                }
            }, 2000L);
        }
    }

    /**
     * Entry point. With a cache, the cache is applied in the background, usedCache is set, and a
     * fetch starts without the fallback. Without a cache, the fetch starts with the two-second
     * fallback.
     */
    public final void startLoad() {
        JSONObject cachedConfig = readCachedConfig();
        if (cachedConfig != null) {
            new AsyncRunner<>().execute(new ApplyConfigTask(this, cachedConfig));
            // usedCache is set before requestConfig starts, so the network result is always
            // applied directly on this path.
            usedCache = true;
            requestConfig(false);
        } else {
            requestConfig(true);
        }
    }
}
