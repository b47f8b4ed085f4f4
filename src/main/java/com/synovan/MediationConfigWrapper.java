/*
 * Holds per-sid ad channel settings for two ad kinds keyed "is" and "rv", read from a JSON string
 * or, when that string is null, empty or unparsable, from a built-in default. The constructor
 * picks one path, and both paths fill the same maps keyed by sid: channel lists and load counts
 * for "is", and channel lists, load counts and intervals for "rv". The getters only read these
 * maps and do no parsing. For example,
 * {"is":[{"sid":5,"count":3,"channelsParams":[{"name":"a"}]}]} yields is-channels
 * {5:[{"name":"a"}]} and is-count {5:3}, with the rv maps left empty.
 */
package com.synovan;

import android.text.TextUtils;

import com.galvotor.stump.LogHelper;
import com.galvotor.stump.ToughLicenseManager;
import com.galvotor.stump.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediationConfigWrapper {
    private static final String TAG = "MediationConfigWrapper";

    /**
     * Keys read from every entry of the "is" and "rv" arrays; KEY_INTERVAL is read only for "rv".
     */
    private static final String KEY_SID = "sid";

    private static final String KEY_CHANNEL = "channelsParams";

    private static final String KEY_COUNT = "count";

    private static final String KEY_INTERVAL = "inter";

    // key : sid, value : List<jo>
    private HashMap<Integer,ArrayList<JSONObject>> mIsConfig = new HashMap<>();
    private HashMap<Integer,ArrayList<JSONObject>> mRvConfig = new HashMap<>();

    /**
     * After a successful parse or a default, every sid in mIsConfig has a count here, and every
     * sid in mRvConfig has both a count and an interval.
     */
    private HashMap<Integer, Integer> mIsLoadCount = new HashMap<>();
    private HashMap<Integer, Integer> mRvLoadCount = new HashMap<>();
    private HashMap<Integer, Integer> mRvLoadInterval = new HashMap<>();

    public MediationConfigWrapper(String config) {
        LogHelper.d(TAG, "parseConfig : " + config);

        if (TextUtils.isEmpty(config)) {
            generateDefaultConfig();
        } else {
            parseConfig(config);
        }
    }

    private void parseConfig(String config) {
        try {
            // A config whose top level is not a JSON object throws here and falls through to the
            // default.
            JSONObject joConfig = new JSONObject(config);

            // optString yields "" for a missing key, which skips this whole section; when the
            // value is an array it yields that array's JSON text, which is parsed back into a
            // JSONArray just below.
            String isConfig = joConfig.optString("is");
            if (!TextUtils.isEmpty(isConfig)) {
                JSONArray isChannelConfig = new JSONArray(isConfig);
                LogHelper.e(TAG, "isChannelConfig size : " + isChannelConfig.length());
                for (int i = 0; i < isChannelConfig.length(); i++) {
                    JSONObject jo = isChannelConfig.getJSONObject(i);
                    // optInt gives 0 for a missing or non-numeric value, so such entries land on
                    // sid 0; a repeated sid replaces the earlier entry in every map.
                    int sid = jo.optInt(KEY_SID);
                    LogHelper.d(TAG, "sid : " + sid);
                    int count = jo.optInt(KEY_COUNT);
                    mIsLoadCount.put(sid, count);
                    // A missing "channelsParams" gives the sid an empty channel list.
                    JSONArray channelParams = jo.optJSONArray(KEY_CHANNEL);
                    ArrayList<JSONObject> arr = new ArrayList<JSONObject>();
                    for (int j = 0; channelParams != null && j < channelParams.length(); j++) {
                        // getJSONObject throws if an element is not an object, which abandons the
                        // rest of the parse and goes to the catch.
                        arr.add(channelParams.getJSONObject(j));
                    }

                    mIsConfig.put(sid, arr);
                }
            }

            String rvConfig = joConfig.optString("rv");
            if (!TextUtils.isEmpty(rvConfig)) {
                JSONArray rvChannelConfig = new JSONArray(rvConfig);

                for (int i = 0; i < rvChannelConfig.length(); i++) {
                    JSONObject jo = rvChannelConfig.getJSONObject(i);

                    int sid = jo.optInt(KEY_SID);
                    int count = jo.optInt(KEY_COUNT);
                    // Follows the same rules as the "is" loop; a missing "inter" gives an interval
                    // of 0.
                    int interval = jo.optInt(KEY_INTERVAL);
                    mRvLoadCount.put(sid, count);
                    mRvLoadInterval.put(sid, interval);

                    JSONArray channelParams = jo.optJSONArray(KEY_CHANNEL);
                    ArrayList<JSONObject> arr = new ArrayList<JSONObject>();
                    for (int j = 0; channelParams != null && j < channelParams.length(); j++) {
                        arr.add(channelParams.getJSONObject(j));
                    }

                    mRvConfig.put(sid, arr);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Entries stored before the failure stay; the defaults are added on top and replace
            // any entry with the same sid.
            generateDefaultConfig();
        }
    }

    /**
     * Returns the stored list itself, not a copy, or null for a sid with no entry.
     */
    public ArrayList<JSONObject> getIsConfigBySid(int sid) {
        return mIsConfig.get(sid);
    }

    public ArrayList<JSONObject> getRvConfigBySid(int sid) {
        return mRvConfig.get(sid);
    }

    /**
     * The sid must be configured: a missing entry is null, and unboxing it to int throws
     * NullPointerException; the same holds for the two rv getters below.
     */
    public int getIsLoadCountBySid(int sid) {
        return mIsLoadCount.get(sid);
    }

    public int getRvLoadCountBySid(int sid) {
        return mRvLoadCount.get(sid);
    }

    public int getRvLoadIntervalBySid(int sid) {
        return mRvLoadInterval.get(sid);
    }

    /**
     * Registers one sid per kind, taken from ToughLicenseManager, each with six channel entries
     * alternating Bu and Gdt names numbered 1 to 3.
     */
    private void generateDefaultConfig() {
        LogHelper.e(TAG, "has no cloud config, use default");

        try {
            // Bu
            JSONObject joChannelBuIs1 = new JSONObject();
            joChannelBuIs1.put("name", "Bu_1");
            joChannelBuIs1.put("appKey", "YOUR_BU_APP_ID");
            joChannelBuIs1.put("pid", "YOUR_BU_IS_PID_1");
            // Every default interstitial entry carries a timeout of 10; the rewarded entries below
            // carry none.
            joChannelBuIs1.put("timeout", 10);

            //Gdt
            JSONObject joChannelGdtIs1 = new JSONObject();
            joChannelGdtIs1.put("name", "Gdt_1");
            joChannelGdtIs1.put("appKey", "YOUR_GDT_APP_ID");
            joChannelGdtIs1.put("pid", "YOUR_GDT_IS_PID_1");
            joChannelGdtIs1.put("timeout", 10);

            // Bu
            JSONObject joChannelBuIs2 = new JSONObject();
            joChannelBuIs2.put("name", "Bu_2");
            joChannelBuIs2.put("appKey", "YOUR_BU_APP_ID");
            joChannelBuIs2.put("pid", "YOUR_BU_IS_PID_2");
            joChannelBuIs2.put("timeout", 10);

            //Gdt
            JSONObject joChannelGdtIs2 = new JSONObject();
            joChannelGdtIs2.put("name", "Gdt_2");
            joChannelGdtIs2.put("appKey", "YOUR_GDT_APP_ID");
            joChannelGdtIs2.put("pid", "YOUR_GDT_IS_PID_2");
            joChannelGdtIs2.put("timeout", 10);

            // Bu
            JSONObject joChannelBuIs3 = new JSONObject();
            joChannelBuIs3.put("name", "Bu_3");
            joChannelBuIs3.put("appKey", "YOUR_BU_APP_ID");
            joChannelBuIs3.put("pid", "YOUR_BU_IS_PID_3");
            joChannelBuIs3.put("timeout", 10);

            //Gdt
            JSONObject joChannelGdtIs3 = new JSONObject();
            joChannelGdtIs3.put("name", "Gdt_3");
            joChannelGdtIs3.put("appKey", "YOUR_GDT_APP_ID");
            joChannelGdtIs3.put("pid", "YOUR_GDT_IS_PID_3");
            joChannelGdtIs3.put("timeout", 10);
            
            int isSid = ToughLicenseManager.getInstance(Utils.getContext()).getInterstitialSid();
            ArrayList<JSONObject> isArr = new ArrayList<JSONObject>();
            isArr.add(joChannelBuIs1);
            isArr.add(joChannelGdtIs1);
            isArr.add(joChannelBuIs2);
            isArr.add(joChannelGdtIs2);
            isArr.add(joChannelBuIs3);
            isArr.add(joChannelGdtIs3);
            mIsConfig.put(isSid, isArr);
            // Default load count of 2 for this sid; the rv sid below also gets 2, plus an interval
            // of 30.
            mIsLoadCount.put(isSid, 2);

            // Bu
            JSONObject joRvChannelBu1 = new JSONObject();
            joRvChannelBu1.put("name", "Bu_1");
            joRvChannelBu1.put("appKey", "YOUR_BU_APP_ID");
            joRvChannelBu1.put("pid", "YOUR_BU_RV_PID_1");

            //Gdt
            JSONObject joRvChannelGdt1 = new JSONObject();
            joRvChannelGdt1.put("name", "Gdt_1");
            joRvChannelGdt1.put("appKey", "YOUR_GDT_APP_ID");
            joRvChannelGdt1.put("pid", "YOUR_GDT_RV_PID_1");

            // Bu
            JSONObject joRvChannelBu2 = new JSONObject();
            joRvChannelBu2.put("name", "Bu_2");
            joRvChannelBu2.put("appKey", "YOUR_BU_APP_ID");
            joRvChannelBu2.put("pid", "YOUR_BU_RV_PID_2");

            //Gdt
            JSONObject joRvChannelGdt2 = new JSONObject();
            joRvChannelGdt2.put("name", "Gdt_2");
            joRvChannelGdt2.put("appKey", "YOUR_GDT_APP_ID");
            joRvChannelGdt2.put("pid", "YOUR_GDT_RV_PID_2");

            // Bu
            JSONObject joRvChannelBu3 = new JSONObject();
            joRvChannelBu3.put("name", "Bu_3");
            joRvChannelBu3.put("appKey", "YOUR_BU_APP_ID");
            joRvChannelBu3.put("pid", "YOUR_BU_RV_PID_3");

            //Gdt
            JSONObject joRvChannelGdt3 = new JSONObject();
            joRvChannelGdt3.put("name", "Gdt_3");
            joRvChannelGdt3.put("appKey", "YOUR_GDT_APP_ID");
            joRvChannelGdt3.put("pid", "YOUR_GDT_RV_PID_3");
            
            int rvSid = ToughLicenseManager.getInstance(Utils.getContext()).getVideoSid();
            ArrayList<JSONObject> rvArr = new ArrayList<JSONObject>();
            rvArr.add(joRvChannelBu1);
            rvArr.add(joRvChannelGdt1);
            rvArr.add(joRvChannelBu2);
            rvArr.add(joRvChannelGdt2);
            rvArr.add(joRvChannelBu3);
            rvArr.add(joRvChannelGdt3);
            mRvConfig.put(rvSid, rvArr);
            mRvLoadCount.put(rvSid, 2);
            mRvLoadInterval.put(rvSid, 30);

        } catch (JSONException e) {
            // Only the stack trace is printed; maps filled before the exception keep their
            // entries.
            e.printStackTrace();
        }
    }
}
