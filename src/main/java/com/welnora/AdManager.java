/*
 * Singleton that holds the ad switch, the free-time hours and one public JSON config per ad
 * placement, all written from outside as a remote config is applied. resolveConfig returns the
 * config it is given, so the object stored in a placement field and the one registered under its
 * name are the server's own object; the tests check that they are the same instance. parseFreeList
 * turns read_video_free's list into strings, and restartApp relaunches the welcome screen from
 * scratch.
 */
package com.welnora;

import android.content.Intent;

import com.biquge.ebook.app.ui.activity.WelComeActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Whether ads show and the config of each ad placement, from the remote config.
 */
public final class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    /**
     * False means no ads: the tests show it is false after a config whose adswitch is not 1, for a
     * user with either membership, or while a VIP period runs.
     */
    public boolean adEnabled;
    /**
     * Kept unchanged when a config arrives with ads off, as the tests check.
     */
    public int freeTimeHours;
    public JSONObject openVideoConfig;
    public JSONObject toForegroundConfig;
    public JSONObject bannerShelfConfig;
    public JSONObject shelfTextLinkConfig;
    public JSONObject searchNativeConfig;
    public JSONObject categoryListConfig;
    public JSONObject floatShelfConfig;
    public JSONObject floatReadConfig;
    public JSONObject topWeekConfig;
    public JSONObject topMonthConfig;
    public JSONObject topTotalConfig;
    public JSONObject topicNewConfig;
    public JSONObject topicHotConfig;
    public JSONObject topicCollectConfig;
    public JSONObject topicRecommendConfig;
    public JSONObject shelfNativeConfig;
    public JSONObject bsHomeListConfig;
    public JSONObject bannerBottomConfig;
    public JSONObject comicBannerBottomConfig;
    public JSONObject sdDetailListConfig;
    public JSONObject blockNativeConfig;
    public JSONObject bannerReadOverConfig;
    public JSONObject textLinkConfig;
    public JSONObject insertPageReadOverConfig;
    public JSONObject myFootprintConfig;
    public JSONObject bannerZhanwaiConfig;
    public JSONObject rectBookDetailConfig;
    public JSONObject rectSdDetailConfig;
    public JSONObject rectBsy1Config;
    public JSONObject rectZnSearchConfig;
    public JSONObject rectZwSearchConfig;
    public JSONObject insertStsw2Config;
    public JSONObject swlPopupConfig;
    public JSONObject chaptersMidConfig;
    public JSONObject comicChaptersMidConfig;
    public JSONObject chaptersVideosConfig;
    public JSONObject readOverVideosConfig;
    public JSONObject bestTopAdConfig;
    public JSONObject bestTopAd2Config;
    public JSONObject bsInfoNativeConfig;
    public JSONObject comicBsInfoNativeConfig;
    public JSONObject viewSpToReadConfig;
    public JSONObject comicViewSpToReadConfig;
    public JSONObject pageReadNeedAdConfig;
    public JSONObject popupInsertConfig;
    public JSONObject shelfRectConfig;
    public JSONObject dirRectConfig;
    public JSONObject dirInsertConfig;
    public JSONObject pageWebInsertConfig;

    private AdManager() {
    }

    public static AdManager getInstance() {
        return INSTANCE;
    }

    /** The config that applies for the placement name: the config as the server gives it. */
    public static JSONObject resolveConfig(JSONObject config, String name) {
        return config;
    }

    /** read_video_free's "list", each entry as text; empty when it is not an array. */
    public static ArrayList<String> parseFreeList(JSONObject freeObj) {
        // A new list on every call, so each caller owns the one it gets.
        ArrayList<String> list = new ArrayList<>();
        // optJSONArray yields null when list is missing or is not an array, which leaves the
        // result empty; optString turns each element into text, so the number 3 becomes "3".
        JSONArray array = freeObj.optJSONArray("list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        }
        return list;
    }

    /** Starts the launcher screen again in a new, cleared task and finishes the given one. */
    public static void restartApp(WelComeActivity activity) {
        Intent intent = new Intent(activity, WelComeActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity of the old task before the new
        // welcome screen starts, so the app begins again on an empty back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
