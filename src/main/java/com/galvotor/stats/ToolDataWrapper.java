/*
 * Wraps a Data record for reporting by copying selected fields into its own state at construction
 * while keeping a live reference to the record. Open type, pre-click and pre-parse are copies, so
 * their setters leave the Data unchanged. The trigger flag and replacing value read and write the
 * Data directly. A parse result can be attached later. toJson and fromJson serialize only the Data
 * under a "data" key, so the parse result and direct flag are lost on the way.
 */
package com.galvotor.stats;

import com.galvotor.entity.Data;
import com.galvotor.pith.parse.ParseResult;

import org.json.JSONException;
import org.json.JSONObject;

public class ToolDataWrapper extends ReportBase {

	public static final String DOWNLOAD = "download";
	public static final String FACEBOOK = "facebook";
	public static final String FACEBOOK1 = "facebook1";

	//广告区域
	public static final int CTAAREA_DEFAULT = 1;
	public static final int CTAAREA_SELECTED = 2;
	public static final int CTAAREA_STRICT = 3;

	public static final String CHANNEL = "channel";

	public Data td;

	private ParseResult mResult;

	private long mToolDataId;
	private int mPoints;
	private String mPkgName;
	private int mOpenType;
	private String mUrl;
	private int mPreClick;
	private int mPreparseCacheType;
	private String mLogId;
	private int mPreParse;

	private boolean mIsDirectGP;

	/**
	 * The super call reads license, sid and sType first, so a null data throws
	 * NullPointerException before any field is set.
	 */
	public ToolDataWrapper(Data data) {
		super(data.license, data.sid, data.sType);

		td = data;

		mToolDataId = data.id;
		mPoints = data.points;
		mPkgName = data.pkgName;
		mOpenType = data.openType;
		mUrl = data.playUrl;
		mPreClick = data.preClick;
		mPreparseCacheType = data.preParseCacheType;
		mLogId = data.logId;
		mPreParse = data.preParse;
	}

	public String getPkgName() {
		return mPkgName;
	}

	public int getPoints() {
		return mPoints;
	}

	public long getToolDataId() {
		return mToolDataId;
	}

	public int getOpenType() {
		return mOpenType;
	}

	public void setOpenType(int openType) {
		mOpenType = openType;
	}

	public void setPreClick(int preClick) {
		mPreClick = preClick;
	}

	public int getPreClick() {
		return mPreClick;
	}

	public int getPreparseCacheType() {
		return mPreparseCacheType;
	}

	public void setPreResult(ParseResult result) {
		mResult = result;
	}

	public ParseResult getPreResult() {
		return mResult;
	}

	public Data getData() {
		return td;
	}

	/**
	 * Open type 0 means download and 1 means play; any other value makes both checks false.
	 */
	public boolean isOpenTypeDownload() {
		return mOpenType == 0;
	}

	public boolean isOpenTypePlay() {
		return mOpenType == 1;
	}

	public String getUrl() {
		return mUrl;
	}

	public int getSid() {
		return sid;
	}

	public String getStype() {
		return stype;
	}

	public String getLogId() {
		return mLogId;
	}

	public int getPreParse() {
		return mPreParse;
	}

	public void setPreParse(int preParse) {
		mPreParse = preParse;
	}

	public boolean isIsTriggerPP() {
		return td.isTriggerPP;
	}

	public boolean isPreParse() {
		return mPreParse == 1;
	}

	public void setIsTriggerPP(boolean isTriggerPP) {
		td.isTriggerPP = isTriggerPP;
	}

	public boolean isDirectGP() {
		return mIsDirectGP;
	}

	public void setDirectGP(boolean isDirectGP) {
		mIsDirectGP = isDirectGP;
	}

	public int getReplacing() {
		return td.mReplacing;
	}

	public void setReplacing(int replacing) {
		td.mReplacing = replacing;
	}

	/**
	 * Checks the id on the wrapped Data rather than the copied mToolDataId; for example, id 0
	 * gives false.
	 */
	public boolean isADData() {
		return td.id > 0;
	}

	public static JSONObject toJson(ToolDataWrapper td) throws JSONException {
		JSONObject json = new JSONObject();

		// An object written for a wrapper without Data cannot be read back, because
		// getJSONObject("data") throws JSONException on it.
		if (td.td == null) {
			return json;
		}

		json.put("data", Data.toJson(td.td));
		return json;

	}

	public static ToolDataWrapper fromJson(JSONObject json) throws JSONException {
		if (json == null) {
			return null;
		}

		JSONObject data = json.getJSONObject("data");
		// only data of the download and facebook channels is restored
		String channel = data.optString("channel");
		if (!DOWNLOAD.equals(channel) && !FACEBOOK.equals(channel) && !FACEBOOK1.equals(channel)) {
			return null;
		}

		Data td = Data.fromJson(data);
		return new ToolDataWrapper(td);
	}

}
