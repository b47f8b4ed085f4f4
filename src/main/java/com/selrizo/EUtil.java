/*
 * Takes a configuration document as JSON text and returns the same text in which chosen ID values
 * are replaced by what Enande.encrypt returns for them. The text is parsed once, and values are
 * read from that parse. The edits are plain string replacements on a working copy, passed through
 * dealKey and returned again after each step. The sections handled are the "native" and "video"
 * arrays, the "notify_id", "splash_ad", "full_screen_ad" and "idle" objects, and the top-level
 * "ironsource_appkey".
 */
package com.selrizo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EUtil {

	public static final String KEY_NATIVE = "native";
	public static final String KEY_VIDEO = "video";
	public static final String KEY_SPLASHAD = "splash_ad";
	public static final String KEY_IDLE = "idle";
	public static final String KEY_FULLSCREENAD_IDS = "full_screen_ad";
	/**
	 * These five keys name arrays of ID strings inside a section, handled by dealKey. Which of
	 * them are applied depends on the section.
	 */
	public static final String KEY_ADXIS_IDS = "adxisids";
	public static final String KEY_ADMOB_BANNER_IDS = "ambids";
	public static final String KEY_FBINTERSTITIAL_IDS = "fbisids";
	public static final String KEY_ADMOBINTERSTITIAL_IDS = "amisids";
	public static final String KEY_APPLOVININTERSTITIAL_IDS = "alisids";
	public static final String KEY_IRONSOURCEINTERSTITIAL_IDS = "isisids";

	/**
	 * Replaces every ID string listed under key in itemObject with its encrypted form, wherever it
	 * occurs in configInfo, and returns the new text. A null item, a missing key or an empty array
	 * returns configInfo unchanged.
	 */
	private static String dealKey(JSONObject itemObject, String configInfo, String key) {

		if (itemObject == null) {
			return configInfo;
		}
		JSONArray idArray = itemObject.optJSONArray(key);
		if (idArray != null && idArray.length() > 0) {
			int idCount = idArray.length();
			for (int i = 0; i < idCount; i++) {
				// optString turns a non-string element into its string form rather than throwing.
				String id = idArray.optString(i);
				String id_en = Enande.encrypt(id);
				// String.replace changes every occurrence in the whole text, not only the one
				// inside this array.
				configInfo = configInfo.replace(id, id_en);
			}
		}
		return configInfo;
	}

	public static String dealJson(String str) {

		// The working copy starts as the raw input, so a parse failure on the next line returns
		// the input unchanged.
		String configInfo = str;
		try {
			// Values are always read from this first parse. An ID already replaced earlier in the
			// text is looked up again by its old value, which finds nothing left to replace unless
			// the new text contains it.
			JSONObject jsonObject = new JSONObject(str);
			// 处理"native"标签
			JSONArray nativeArray = jsonObject.optJSONArray(KEY_NATIVE);
			// "native" and "video" are arrays of objects, and each element is handled in turn.
			if (nativeArray != null) {
				int configLen = nativeArray.length();
				for (int i = 0; i < configLen; i++) {
					// getJSONObject throws when an element is not an object. Control then jumps to
					// the catch block, and the replacements made so far are returned.
					JSONObject itemObject = nativeArray.getJSONObject(i);
					String amid = itemObject.optString("amid");
					String amid_en = Enande.encrypt(amid);
					configInfo = configInfo.replace(amid, amid_en);

					String ironsourceAppKey = itemObject.optString("ironsource_appkey");
					String ironsourceAppKey_en = Enande.encrypt(ironsourceAppKey);
					configInfo = configInfo.replace(ironsourceAppKey, ironsourceAppKey_en);

					// The item loops apply five array keys; KEY_IRONSOURCEINTERSTITIAL_IDS is
					// applied only in the object sections below.
					configInfo = dealKey(itemObject, configInfo, KEY_ADXIS_IDS);
					configInfo = dealKey(itemObject, configInfo, KEY_ADMOB_BANNER_IDS);
					configInfo = dealKey(itemObject, configInfo, KEY_FBINTERSTITIAL_IDS);
					configInfo = dealKey(itemObject, configInfo, KEY_ADMOBINTERSTITIAL_IDS);
					configInfo = dealKey(itemObject, configInfo, KEY_APPLOVININTERSTITIAL_IDS);
				}
			}
			// 处理"video"标签
			JSONArray videoArray = jsonObject.optJSONArray(KEY_VIDEO);
			if (videoArray != null) {
				int configLen = videoArray.length();
				for (int i = 0; i < configLen; i++) {
					JSONObject itemObject = videoArray.getJSONObject(i);
					String amid = itemObject.optString("amid");
					String amid_en = Enande.encrypt(amid);
					configInfo = configInfo.replace(amid, amid_en);

					String fbid = itemObject.optString("fbid");
					String fbid_en = Enande.encrypt(fbid);
					configInfo = configInfo.replace(fbid, fbid_en);

					String ironsourceAppKey = itemObject.optString("ironsource_appkey");
					String ironsourceAppKey_en = Enande.encrypt(ironsourceAppKey);
					configInfo = configInfo.replace(ironsourceAppKey, ironsourceAppKey_en);

					String applovin_zone_id = itemObject.optString("applovin_zone_id");
					String applovin_zone_id_en = Enande.encrypt(applovin_zone_id);
					configInfo = configInfo.replace(applovin_zone_id, applovin_zone_id_en);

					String ut_gid = itemObject.optString("ut_gid");
					String ut_gid_en = Enande.encrypt(ut_gid);
					configInfo = configInfo.replace(ut_gid, ut_gid_en);

					configInfo = dealKey(itemObject, configInfo, KEY_ADXIS_IDS);
					configInfo = dealKey(itemObject, configInfo, KEY_ADMOB_BANNER_IDS);
					configInfo = dealKey(itemObject, configInfo, KEY_FBINTERSTITIAL_IDS);
					configInfo = dealKey(itemObject, configInfo, KEY_ADMOBINTERSTITIAL_IDS);
					configInfo = dealKey(itemObject, configInfo, KEY_APPLOVININTERSTITIAL_IDS);
				}
			}
			// 处理"notify_id"标签
			JSONObject notify_ad = jsonObject.optJSONObject("notify_id");
			// "notify_id", "splash_ad" and "full_screen_ad" each get all six array keys.
			if (notify_ad != null) {
				configInfo = dealKey(notify_ad, configInfo, KEY_ADXIS_IDS);
				configInfo = dealKey(notify_ad, configInfo, KEY_ADMOB_BANNER_IDS);
				configInfo = dealKey(notify_ad, configInfo, KEY_FBINTERSTITIAL_IDS);
				configInfo = dealKey(notify_ad, configInfo, KEY_ADMOBINTERSTITIAL_IDS);
				configInfo = dealKey(notify_ad, configInfo, KEY_APPLOVININTERSTITIAL_IDS);
				configInfo = dealKey(notify_ad, configInfo, KEY_IRONSOURCEINTERSTITIAL_IDS);
			}
			// 处理"splash_ad"标签
			JSONObject splash_ad = jsonObject.optJSONObject(KEY_SPLASHAD);
			if (splash_ad != null) {
				configInfo = dealKey(splash_ad, configInfo, KEY_ADXIS_IDS);
				configInfo = dealKey(splash_ad, configInfo, KEY_ADMOB_BANNER_IDS);
				configInfo = dealKey(splash_ad, configInfo, KEY_FBINTERSTITIAL_IDS);
				configInfo = dealKey(splash_ad, configInfo, KEY_ADMOBINTERSTITIAL_IDS);
				configInfo = dealKey(splash_ad, configInfo, KEY_APPLOVININTERSTITIAL_IDS);
				configInfo = dealKey(splash_ad, configInfo, KEY_IRONSOURCEINTERSTITIAL_IDS);
			}
			// 处理"full_screen_ad"标签
			JSONObject full_screen_ad = jsonObject.optJSONObject(KEY_FULLSCREENAD_IDS);
			if (full_screen_ad != null) {
				configInfo = dealKey(full_screen_ad, configInfo, KEY_ADXIS_IDS);
				configInfo = dealKey(full_screen_ad, configInfo, KEY_ADMOB_BANNER_IDS);
				configInfo = dealKey(full_screen_ad, configInfo, KEY_FBINTERSTITIAL_IDS);
				configInfo = dealKey(full_screen_ad, configInfo, KEY_ADMOBINTERSTITIAL_IDS);
				configInfo = dealKey(full_screen_ad, configInfo, KEY_APPLOVININTERSTITIAL_IDS);
				configInfo = dealKey(full_screen_ad, configInfo, KEY_IRONSOURCEINTERSTITIAL_IDS);
			}
			// 处理"idle"标签
			JSONObject idle_ad = jsonObject.optJSONObject(KEY_IDLE);
			// "idle" gets five array keys, without KEY_ADXIS_IDS.
			if (idle_ad != null) {
				configInfo = dealKey(idle_ad, configInfo, KEY_ADMOB_BANNER_IDS);
				configInfo = dealKey(idle_ad, configInfo, KEY_FBINTERSTITIAL_IDS);
				configInfo = dealKey(idle_ad, configInfo, KEY_ADMOBINTERSTITIAL_IDS);
				configInfo = dealKey(idle_ad, configInfo, KEY_APPLOVININTERSTITIAL_IDS);
				configInfo = dealKey(idle_ad, configInfo, KEY_IRONSOURCEINTERSTITIAL_IDS);
			}
			// "ironsource_appkey"独立获取
			String ironsourceAppKey = jsonObject.optString("ironsource_appkey");
			String ironsourceAppKey_en = Enande.encrypt(ironsourceAppKey);
			configInfo = configInfo.replace(ironsourceAppKey, ironsourceAppKey_en);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return configInfo;
	}
}
