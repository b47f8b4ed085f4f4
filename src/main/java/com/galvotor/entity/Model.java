/*
 * Builds an ad-slot response model from a JSON object, keeping paging metadata, survey texts and a
 * list of Data entries, each tagged with the license, slot ID, slot type, log ID and timestamp.
 * The JSON constructor stops early on null JSON or a mismatched slot ID, leaving only the
 * caller-supplied fields set. It stores a non-empty pk through SharedPrefsUtils and then reads it
 * back. Parcelable support writes and reads the fields in one fixed order, which both sides must
 * keep in step.
 */
package com.galvotor.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.galvotor.stump.LogHelper;
import com.galvotor.stump.SharedPrefsUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Model implements Parcelable {
    private static final String TAG = Model.class.getSimpleName();

    /** 广告广播所需的license */
    public String license;
    /** 广告位ID */
    public int sid;
    /** 广告位类型 */
    public String sType;
    /** 请求的广告数量 */
    public int ps;
    /** 请求的页数 */
    public int pn;
    /** 服务器返回的总条目数 */
    public int total;
    /** 服务器针对本次请求生成一个唯一ID, */
    public String logId;
    /** 服务器扩展返回信息 */
    public String ext;
    /** 调查问卷类广告的标题 */
    public String title;
    /** 调查问卷广告的副标题 */
    public String shortDesc;
    /** 调查问卷类广告的内容 */
    public String description;

    /** 广告数据的集合 */
    public final List<Data> list = new ArrayList<Data>();
    public long ts;

    public static final String LOGID = "logId";
    public static final String SID = "sId";
    public static final String PAGE_SIZE = "ps";
    public static final String PAGE_NUMBER = "pn";
    public static final String TOTAL = "total";
    public static final String LIST = "list";
    public static final String EXT = "ext";
    public static final String TITLE = "title";
    public static final String SHORTDESC = "shortdesc";
    public static final String DESCRIPTION = "description";
    public static final String IMAGES = "images";
    public static final String PK = "pk";
    public String pk;

    public static final String ID = "id";
    public static final String STYPE = "sType";

    public static final Creator<Model> CREATOR = new Creator<Model>() {

	@Override
	public Model[] newArray(int size) {
	    return new Model[size];
	}

	@Override
	public Model createFromParcel(Parcel source) {
	    return new Model(source);
	}
    };

    public Model() {

    }

    public Model(Context context, String license, int sid, String sType, JSONObject json, long ts) {
	this.license = license;
	this.sid = sid;
	this.sType = sType;
	this.ts = ts;

	// On null JSON the model keeps only license, sid, sType and ts, with an empty list.
	if (null == json)
	    return;

	// optInt returns 0 when the key is absent, so a response without sId is accepted only when the
	// requested sid is 0.
	int tempSid = json.optInt(SID);
	// ignore responses for a different ad slot
	if (sid != tempSid)
	    return;

	this.pn = json.optInt(PAGE_NUMBER);
	this.ps = json.optInt(PAGE_SIZE);
	this.total = json.optInt(TOTAL);
	this.logId = json.optString(LOGID);
	this.ext = json.optString(EXT);

	this.title = json.optString(TITLE);
	this.shortDesc = json.optString(SHORTDESC);
	this.description = json.optString(DESCRIPTION);

	this.pk = json.optString(PK);
	if(!TextUtils.isEmpty(pk) ){
		SharedPrefsUtils.getInstance(context).setDlDlhPKRequest(pk);
		LogHelper.d(TAG, "SharedPrefsUtils.setDlDlhPKRequest(mContext, pk) :" + pk);
	}
	// The pk is read back from preferences after any store, so when this response has no pk the
	// field may take a value saved by an earlier response.
	pk = SharedPrefsUtils.getInstance(context).getDlDlhPKRequest();
	LogHelper.d(TAG, "SharedPrefsUtils.getDlDlhPKRequest(mContext) :" + pk);
	LogHelper.d(TAG, "request pk: " + pk);

	JSONArray adArray = json.optJSONArray(LIST);

	// Without a list array the model keeps its parsed metadata and an empty list.
	if (null == adArray)
	    return;
	final int len = adArray.length();

	for (int i = 0; i < len; i++) {

	    JSONObject obj = adArray.optJSONObject(i);
	    // Items that are not JSON objects are skipped, so an array of three items where one is a
	    // number yields two Data entries.
	    if (null == obj)
		continue;
	    // Each entry receives the logId parsed above, so logId must be set before this loop runs.
	    this.list.add(new Data(license, sid, sType, logId, obj, ts));
	}

    }

    /**
     * new JSONObject runs before the delegated constructor, so invalid text throws JSONException
     * before any field is set.
     */
    public Model(Context context, String license, int sid, String sType, String jsonStr, long ts) throws JSONException {
	this(context, license, sid, sType, new JSONObject(jsonStr), ts);
    }

    @Override
    public int describeContents() {
	return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flag) {
	// Parcel reads are positional, so this order must match the Parcel constructor exactly; a new
	// field goes at the same position in both.
	p.writeString(this.license);
	p.writeString(this.logId);
	p.writeInt(this.sid);
	p.writeString(this.sType);
	p.writeInt(this.pn);
	p.writeInt(this.ps);
	p.writeInt(this.total);
	p.writeTypedList(this.list);
	p.writeString(this.ext);
	p.writeString(this.title);
	p.writeString(this.shortDesc);
	p.writeString(this.description);
	p.writeLong(ts);
	p.writeString(this.pk);
    }

    /**
     * Restores pk directly from the parcel, without touching shared preferences, so no Context is
     * needed here.
     */
    private Model(Parcel p) {
	this.license = p.readString();
	this.logId = p.readString();
	this.sid = p.readInt();
	this.sType = p.readString();
	this.pn = p.readInt();
	this.ps = p.readInt();
	this.total = p.readInt();
	// Fills the existing final list in place using Data.CREATOR rather than assigning a new list.
	p.readTypedList(this.list, Data.CREATOR);
	this.ext = p.readString();
	this.title = p.readString();
	this.shortDesc = p.readString();
	this.description = p.readString();
	this.ts = p.readLong();
	this.pk = p.readString();

    }

}
