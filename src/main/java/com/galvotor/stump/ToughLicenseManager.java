package com.galvotor.stump;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The placement store: answers only what the app's pid JSON (the form PkxConfigHolder builds)
 * declared; anything not loaded reads as 0, -1 (pid type) or "".
 * Top-level keys: placement arrays "native", "list", "video", "native_fun", the single placement
 * "exit_ad", "app_license", and the app-wide values "is_sid", "rv_sid", "banner_sid" (placement
 * ids of the interstitial, rewarded video and banner), "bu_app_id", "bu_splash_key", "af_key"
 * and "tracking_key".
 * Placement keys: "pid", "ad_type", "amisids", "defPri" (the default priority), and the channel
 * ids "buid" and "gdtid" (written through PlacementConfig.addKeyVal).
 * Loads merge: a later load adds placements and replaces only the keys it holds.
 */
public class ToughLicenseManager {

    private static final String TAG = "ToughLicenseManager";

    private static final String[] PLACEMENT_ARRAYS = {"native", "list", "video", "native_fun"};
    private static final String KEY_EXIT_AD = "exit_ad";
    private static final String KEY_VIDEO = "video";
    private static final String KEY_APP_LICENSE = "app_license";
    private static final String KEY_IS_SID = "is_sid";
    private static final String KEY_RV_SID = "rv_sid";
    private static final String KEY_BANNER_SID = "banner_sid";
    private static final String KEY_BU_APP_ID = "bu_app_id";
    private static final String KEY_BU_SPLASH_KEY = "bu_splash_key";
    private static final String KEY_AF_KEY = "af_key";
    private static final String KEY_TRACKING_KEY = "tracking_key";
    private static final String KEY_PID = "pid";
    private static final String KEY_AD_TYPE = "ad_type";
    private static final String KEY_ADMOB_IS_IDS = "amisids";
    private static final String KEY_BUID = "buid";
    private static final String KEY_GDTID = "gdtid";
    private static final String KEY_DEF_PRI = "defPri";
    private static final int TYPE_VIDEO = 3;

    private static ToughLicenseManager sInstance;

    private final Map<Integer, JSONObject> mPlacements = new LinkedHashMap<>();
    private final Set<Integer> mVideoSids = new HashSet<>();
    private String mLicense = "";
    private int mInterstitialSid;
    private int mVideoSid;
    private int mBannerSid;
    private String mBuAppId = "";
    private String mBuSplashKey = "";
    private String mAfKey = "";
    private String mTrackingKey = "";

    private ToughLicenseManager() {
    }

    /**
     * The store is in memory only, so the context may be null.
     */
    public static synchronized ToughLicenseManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ToughLicenseManager();
        }
        return sInstance;
    }

    public synchronized void setLicense(String license) {
        mLicense = license == null ? "" : license;
    }

    public synchronized String getLicense() {
        return mLicense;
    }

    /**
     * Malformed text is logged and nothing is loaded from it.
     */
    public void loadJsonIntoMap(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            loadJsonObjIntoMap(new JSONObject(json));
        } catch (JSONException e) {
            LogHelper.e(TAG, "load pid json error", e);
        }
    }

    /**
     * A section of the wrong type throws; placements read before it stay loaded. Entries that are
     * not objects or have no positive pid are skipped. "app_license" fills the license only when
     * none is set, so a license given to init explicitly wins.
     */
    public synchronized void loadJsonObjIntoMap(JSONObject json) throws JSONException {
        if (json == null) {
            return;
        }
        for (String section : PLACEMENT_ARRAYS) {
            if (!json.has(section)) {
                continue;
            }
            JSONArray array = json.getJSONArray(section);
            for (int i = 0; i < array.length(); i++) {
                putPlacement(array.optJSONObject(i), KEY_VIDEO.equals(section));
            }
        }
        if (json.has(KEY_EXIT_AD)) {
            putPlacement(json.getJSONObject(KEY_EXIT_AD), false);
        }
        String license = json.optString(KEY_APP_LICENSE);
        if (TextUtils.isEmpty(mLicense) && !TextUtils.isEmpty(license)) {
            mLicense = license;
        }
        if (json.has(KEY_IS_SID)) {
            mInterstitialSid = json.getInt(KEY_IS_SID);
        }
        if (json.has(KEY_RV_SID)) {
            mVideoSid = json.getInt(KEY_RV_SID);
        }
        if (json.has(KEY_BANNER_SID)) {
            mBannerSid = json.getInt(KEY_BANNER_SID);
        }
        if (json.has(KEY_BU_APP_ID)) {
            mBuAppId = json.getString(KEY_BU_APP_ID);
        }
        if (json.has(KEY_BU_SPLASH_KEY)) {
            mBuSplashKey = json.getString(KEY_BU_SPLASH_KEY);
        }
        if (json.has(KEY_AF_KEY)) {
            mAfKey = json.getString(KEY_AF_KEY);
        }
        if (json.has(KEY_TRACKING_KEY)) {
            mTrackingKey = json.getString(KEY_TRACKING_KEY);
        }
        LogHelper.d(TAG, "placements loaded: " + mPlacements.keySet());
    }

    private void putPlacement(JSONObject placement, boolean video) {
        if (placement == null) {
            return;
        }
        // pid is written as text by PlacementConfigHolder; optInt reads text and numbers.
        int pid = placement.optInt(KEY_PID, 0);
        if (pid <= 0) {
            return;
        }
        // A pid named in several sections (e.g. "native" and its "native_fun" backup) keeps the
        // keys of all of them; a key given again replaces the earlier value.
        JSONObject stored = mPlacements.get(pid);
        if (stored == null) {
            stored = new JSONObject();
            mPlacements.put(pid, stored);
        }
        Iterator<String> keys = placement.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                stored.put(key, placement.get(key));
            } catch (JSONException ignored) {
            }
        }
        if (video) {
            mVideoSids.add(pid);
        }
    }

    /**
     * A copy, in load order.
     */
    public synchronized Set<Integer> getSids() {
        return new LinkedHashSet<>(mPlacements.keySet());
    }

    /**
     * The placement's ad_type, or -1 for an unknown sid or a placement without one.
     */
    public synchronized int getPidType(int sid) {
        JSONObject placement = mPlacements.get(sid);
        return placement == null ? -1 : placement.optInt(KEY_AD_TYPE, -1);
    }

    public synchronized boolean isSidVideo(int sid) {
        return mVideoSids.contains(sid) || getPidType(sid) == TYPE_VIDEO;
    }

    public synchronized String getBuidBySid(int sid) {
        JSONObject placement = mPlacements.get(sid);
        return placement == null ? "" : placement.optString(KEY_BUID);
    }

    public synchronized String getGdtidBySid(int sid) {
        JSONObject placement = mPlacements.get(sid);
        return placement == null ? "" : placement.optString(KEY_GDTID);
    }

    /**
     * The placement's "defPri", e.g. "bufv#gdtis"; "" when none.
     */
    public synchronized String getDefPriBySid(int sid) {
        JSONObject placement = mPlacements.get(sid);
        return placement == null ? "" : placement.optString(KEY_DEF_PRI);
    }

    /**
     * The placement's "amisids" in order; empty when none.
     */
    public synchronized List<String> getAdmobInterstitialId(int sid) {
        List<String> ids = new ArrayList<>();
        JSONObject placement = mPlacements.get(sid);
        JSONArray array = placement == null ? null : placement.optJSONArray(KEY_ADMOB_IS_IDS);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                String id = array.optString(i);
                if (!TextUtils.isEmpty(id)) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }

    public synchronized int getInterstitialSid() {
        return mInterstitialSid;
    }

    public synchronized int getVideoSid() {
        return mVideoSid;
    }

    public synchronized int getBannerSid() {
        return mBannerSid;
    }

    public synchronized String getBuAppId() {
        return mBuAppId;
    }

    public synchronized String getBuSplashKey() {
        return mBuSplashKey;
    }

    public synchronized String getAfKey() {
        return mAfKey;
    }

    public synchronized String getTrackingKey() {
        return mTrackingKey;
    }
}
