package com.dravotor.lib_ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.dravotor.lib_ads.Topon.SplashActivity;
import com.dravotor.lib_ads.Topon.ToponAdManagerHolder;
import com.dravotor.lib_ads.utils.Utils;
import com.galvotor.buis.TTAdManagerHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Reads the platform config (a JSON array of platforms, each with an order and per ad type an
 * "adid", a weight "w" and an optional "width" in percent of the screen width), picks a platform
 * per ad type and drives that platform's ad classes.
 */
public final class AdsControler {
    public static final String TYPE_SPLASH = "splash";
    public static final String TYPE_BANNER = "banner";
    public static final String TYPE_REWARD = "reward";
    public static final String TYPE_INTERACTION = "interaction";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_FEED = "feed_high";
    /** Request code of the TopOn splash; MainActivity preloads the other ads on its result. */
    public static final int SPLASH_REQUEST_CODE = 100;

    private static AdsControler mInstance;

    /** One ad slot of one platform. */
    static final class Slot {
        String platform;
        String adId;
        int weight;
        int width;
        int order;
    }

    private final Map<String, List<Slot>> mSlots = new HashMap<>();
    private final Random mRandom = new Random();
    private int mWidth;
    private int mHeight;

    private final com.dravotor.lib_ads.ChuanShanJia.RewardVideo mCsjReward = new com.dravotor.lib_ads.ChuanShanJia.RewardVideo();
    private final com.dravotor.lib_ads.ChuanShanJia.FullScreenVideo mCsjFullScreen = new com.dravotor.lib_ads.ChuanShanJia.FullScreenVideo();
    private final com.dravotor.lib_ads.ChuanShanJia.FeedAd mCsjBanner = new com.dravotor.lib_ads.ChuanShanJia.FeedAd();
    private final com.dravotor.lib_ads.ChuanShanJia.FeedAd mCsjFeed = new com.dravotor.lib_ads.ChuanShanJia.FeedAd();
    private final com.dravotor.lib_ads.Topon.RewardVideo mToponReward = new com.dravotor.lib_ads.Topon.RewardVideo();

    public static synchronized AdsControler GetInstance() {
        if (mInstance == null) {
            mInstance = new AdsControler();
        }
        return mInstance;
    }

    /**
     * w and h are the screen size in dp used for ad sizes. Each platform's SDK is initialised with
     * its "appid" and "name" (app key), TopOn first; a later init replaces the slots.
     */
    public void init(Context context, String json, int w, int h) {
        mWidth = w;
        mHeight = h;
        mSlots.clear();
        List<JSONObject> platforms = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                platforms.add(array.getJSONObject(i));
            }
        } catch (JSONException e) {
            Utils.i("AdsControler bad config: " + e.getMessage());
            return;
        }
        Collections.sort(platforms, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Integer.compare(a.optInt("order"), b.optInt("order"));
            }
        });
        for (JSONObject p : platforms) {
            if (AdType.Topon.value().equals(p.optString("platform"))) {
                ToponAdManagerHolder.init(context, p.optString("appid"), p.optString("name"));
            }
        }
        for (JSONObject p : platforms) {
            String platform = p.optString("platform");
            if (AdType.ChuanShanJia.value().equals(platform)) {
                TTAdManagerHolder.init(context, p.optString("appid"));
            } else if (!AdType.Topon.value().equals(platform)) {
                Utils.i("AdsControler unknown platform " + platform);
                continue;
            }
            JSONArray info = p.optJSONArray("info");
            for (int i = 0; info != null && i < info.length(); i++) {
                JSONObject item = info.optJSONObject(i);
                if (item == null || TextUtils.isEmpty(item.optString("adid"))) continue;
                Slot slot = new Slot();
                slot.platform = platform;
                slot.adId = item.optString("adid");
                slot.weight = item.optInt("w", 100);
                slot.width = item.optInt("width", 0);
                slot.order = p.optInt("order");
                String type = item.optString("type");
                List<Slot> list = mSlots.get(type);
                if (list == null) {
                    list = new ArrayList<>();
                    mSlots.put(type, list);
                }
                list.add(slot);
            }
        }
    }

    /**
     * Picks one slot of the type, at random by weight among the platforms in order. With no
     * positive weight the first platform in order is taken. Null when no platform has the type.
     */
    Slot choose(String type) {
        List<Slot> list = mSlots.get(type);
        if (list == null || list.isEmpty()) return null;
        int total = 0;
        for (Slot s : list) total += Math.max(0, s.weight);
        if (total <= 0) return list.get(0);
        int roll = mRandom.nextInt(total);
        for (Slot s : list) {
            roll -= Math.max(0, s.weight);
            if (roll < 0) return s;
        }
        return list.get(0);
    }

    private boolean hasPlatform(AdType platform) {
        for (List<Slot> list : mSlots.values()) {
            for (Slot s : list) {
                if (platform.value().equals(s.platform)) return true;
            }
        }
        return false;
    }

    private Slot findSlot(String type, AdType platform) {
        List<Slot> list = mSlots.get(type);
        if (list == null) return null;
        for (Slot s : list) {
            if (platform.value().equals(s.platform)) return s;
        }
        return null;
    }

    private int widthDp(Slot slot, int fallbackPercent) {
        int percent = slot.width > 0 ? slot.width : fallbackPercent;
        return mWidth * percent / 100;
    }

    /**
     * Loads rewarded video, interstitial, banner and feed ads ahead of their first show.
     */
    public void preload(Activity act, int w, int h) {
        Slot reward = choose(TYPE_REWARD);
        if (reward != null) {
            if (AdType.Topon.value().equals(reward.platform)) {
                mToponReward.mActivity = act;
                mToponReward.loadAd(act, reward.adId, false);
            } else {
                mCsjReward.loadAd(act, reward.adId, 0, "", 1, "", "");
            }
        }
        Slot interaction = interactionSlot();
        if (interaction != null && AdType.ChuanShanJia.value().equals(interaction.platform)) {
            mCsjFullScreen.loadAd(act, interaction.adId, w, h);
        }
        Slot banner = choose(TYPE_BANNER);
        if (banner != null && AdType.ChuanShanJia.value().equals(banner.platform)) {
            mCsjBanner.loadAd(act, banner.adId, widthDp(banner, 100), 0);
        }
        Slot feed = choose(TYPE_FEED);
        if (feed != null && AdType.ChuanShanJia.value().equals(feed.platform)) {
            mCsjFeed.loadAd(act, feed.adId, widthDp(feed, 100), 0);
        }
    }

    private Slot interactionSlot() {
        Slot slot = choose(TYPE_INTERACTION);
        return slot != null ? slot : choose(TYPE_VIDEO);
    }

    public void closeBanner(String id) {
        mCsjBanner.closeAd(id);
        detach(mCsjBanner.mCurAdView);
    }

    /**
     * id only goes to the feed callback's OnClose; app.ads.FeedAd passes its stacked
     * "platform#type#page#width#top" id.
     */
    public void closeFeedAd(String id) {
        mCsjFeed.closeAd(id);
        detach(mCsjFeed.mCurAdView);
    }

    private static void detach(View view) {
        if (view == null) return;
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    /**
     * A container without a parent is added to the activity's content at the bottom centre,
     * BottomDistance px above the edge. The banner width is the slot's "width" percent of the
     * screen, or align percent when the slot has none.
     */
    public void showBanner(Activity act, FrameLayout container, int align, int BottomDistance, final IBannerCallBack callback) {
        Slot slot = choose(TYPE_BANNER);
        if (slot == null || !AdType.ChuanShanJia.value().equals(slot.platform)) {
            Utils.i("showBanner: no banner for " + (slot == null ? "config" : slot.platform));
            if (callback != null) callback.OnShowFailed(slot == null ? "" : slot.platform);
            return;
        }
        if (container.getParent() == null) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            lp.bottomMargin = BottomDistance;
            act.addContentView(container, lp);
        }
        mCsjBanner.showAd(slot.adId, act, container, widthDp(slot, align), 0, new IFeedCallBack() {
            @Override
            public void OnShow(String adId) {
                if (callback != null) callback.OnShow(adId);
            }

            @Override
            public void OnClose(String adId, String msg) {
                if (callback != null) callback.OnClose(adId);
            }

            @Override
            public void OnClick(String adId) {
                if (callback != null) callback.OnClick(adId);
            }

            @Override
            public void OnShowFailed(String adId) {
                if (callback != null) callback.OnShowFailed(adId);
            }

            @Override
            public void OnDislike(String adId) {
                if (callback != null) callback.OnClose(adId);
            }
        });
    }

    /**
     * id is a config ad type (such as "feed_high") or, when no type matches, a code id. x and y
     * are the ad width and height in dp; a width of 0 takes the slot's "width" percent.
     */
    public void showFeedAd(String id, Activity act, FrameLayout container, int x, int y, IFeedCallBack callback) {
        Slot slot = choose(id);
        String codeId = slot != null ? slot.adId : id;
        String platform = slot != null ? slot.platform : hasPlatform(AdType.ChuanShanJia) ? AdType.ChuanShanJia.value() : "";
        if (!AdType.ChuanShanJia.value().equals(platform)) {
            Utils.i("showFeedAd: no feed ad for " + id + " on " + platform);
            if (callback != null) callback.OnShowFailed(platform);
            return;
        }
        if (x <= 0 && slot != null) x = widthDp(slot, 100);
        mCsjFeed.showAd(codeId, act, container, x, y, callback);
    }

    /**
     * Starts the TopOn splash for result SPLASH_REQUEST_CODE when the config has a TopOn splash
     * and context is an Activity; otherwise nothing is shown here.
     */
    public void showSplash(Context context, String picName, int wait) {
        Slot slot = findSlot(TYPE_SPLASH, AdType.Topon);
        if (slot == null || !(context instanceof Activity)) {
            Utils.i("showSplash: no TopOn splash, pic=" + picName + " wait=" + wait);
            return;
        }
        final Activity act = (Activity) context;
        final Intent intent = new Intent(act, SplashActivity.class);
        intent.putExtra("adId", slot.adId);
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                act.startActivityForResult(intent, SPLASH_REQUEST_CODE);
            }
        });
    }

    /**
     * Shows the interstitial (a full-screen video) of the chosen platform. x and y are the ad size
     * in dp.
     */
    public void showInteractionAd(Activity act, int x, int y, IInteractionCallBack callback) {
        Slot slot = interactionSlot();
        if (slot == null || !AdType.ChuanShanJia.value().equals(slot.platform)) {
            Utils.i("showInteractionAd: no interstitial for " + (slot == null ? "config" : slot.platform));
            if (callback != null) callback.OnShowFailed(slot == null ? "" : slot.platform);
            return;
        }
        mCsjFullScreen.showAd(slot.adId, act, x, y, callback);
    }

    /**
     * The first non-empty entry of codeIds overrides the configured code id. False when no
     * platform has a rewarded video; the callback then gets onError.
     */
    public boolean showRewardVideo(Activity activity, IRewardVideoCallBack callback, String userId, String mediaId, List<String> codeIds) {
        Slot slot = choose(TYPE_REWARD);
        if (slot == null) {
            if (callback != null) callback.onError("", "no reward video in the ad config");
            return false;
        }
        String codeId = slot.adId;
        if (codeIds != null) {
            for (String c : codeIds) {
                if (!TextUtils.isEmpty(c)) {
                    codeId = c;
                    break;
                }
            }
        }
        if (AdType.Topon.value().equals(slot.platform)) {
            return mToponReward.showVideo(codeId, activity, callback, userId, mediaId);
        }
        return mCsjReward.showVideo(codeId, activity, callback, userId, mediaId);
    }
}
