/*
 * Holds one ad entry and can move it in two ways: as a Parcel between components, or as JSON. The
 * JSON constructor fills the server fields from an entry of the list. The request fields (license,
 * sid, sType, logId, ts) come in as arguments. isTriggerPP and mReplacing are click state, not set
 * by the constructor; writeToParcel/Data(Parcel) and toJson/fromJson carry them along with the
 * rest. Data(Parcel) must read fields in the exact order that writeToParcel writes them.
 */
package com.galvotor.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad entry from a server list, with the request it came from (license, sid, sType, logId, ts)
 * and the state a click leaves on it.
 */
public class Data implements Parcelable {

    /**
     * JSON keys shared by the constructor, toJson and fromJson, so the stored form and the server
     * form use the same names.
     */
    private static final String LICENSE = "license";
    private static final String SID = "sid";
    private static final String STYPE = "sType";
    private static final String LOGID = "logId";
    private static final String TS = "ts";
    private static final String ID = "id";
    private static final String TITLE = "title";
    private static final String PKG = "pkg";
    private static final String OPEN_TYPE = "openType";
    private static final String AD_URL = "adUrl";
    private static final String POINTS = "points";
    private static final String PRE_CLICK = "preClick";
    private static final String PRE_PARSE_CACHE_TYPE = "preParseCacheType";
    private static final String PRE_PARSE = "preParse";
    private static final String TTO = "tto";
    private static final String CHANNEL = "channel";
    private static final String TRIGGER_PP = "isTriggerPP";
    private static final String REPLACING = "replacing";

    /** Entries of the promo server's own list belong to the download channel. */
    public static final String DEFAULT_CHANNEL = "download";

    /**
     * Request context: set from the constructor arguments, not from the entry's JSON.
     */
    public String license;
    public int sid;
    public String sType;
    public String logId;
    /**
     * Creation time in milliseconds; the shorter constructor uses the current time.
     */
    public long ts;

    public long id;
    public String name;
    public String pkgName;
    /** 0 download, 1 play */
    public int openType;
    public String playUrl;
    public int points;
    public int preClick;
    public int preParseCacheType;
    public int preParse;
    public long tto;
    public String channel;

    /**
     * Not read by the JSON constructor; they start false and 0 and are kept only by Parcel and by
     * toJson/fromJson.
     */
    public boolean isTriggerPP;
    public int mReplacing;

    /**
     * Needed by Android to rebuild Data objects and arrays from a Parcel.
     */
    public static final Creator<Data> CREATOR = new Creator<Data>() {
        @Override
        public Data createFromParcel(Parcel source) {
            return new Data(source);
        }

        @Override
        public Data[] newArray(int size) {
            return new Data[size];
        }
    };

    public Data(String license, int sid, String sType, String logId, JSONObject json) {
        this(license, sid, sType, logId, json, System.currentTimeMillis());
    }

    /**
     * Missing keys read as 0 or "", and a missing channel as DEFAULT_CHANNEL.
     */
    public Data(String license, int sid, String sType, String logId, JSONObject json, long ts) {
        this.license = license;
        this.sid = sid;
        this.sType = sType;
        this.logId = logId;
        this.ts = ts;
        // A null entry is read as an empty object, so every server field gets its default.
        if (json == null) {
            json = new JSONObject();
        }
        // opt* readers return defaults instead of throwing. For example, {"id":7} gives id 7, name
        // "", openType 0 and channel "download".
        this.id = json.optLong(ID);
        this.name = json.optString(TITLE);
        this.pkgName = json.optString(PKG);
        this.openType = json.optInt(OPEN_TYPE);
        this.playUrl = json.optString(AD_URL);
        this.points = json.optInt(POINTS);
        this.preClick = json.optInt(PRE_CLICK);
        this.preParseCacheType = json.optInt(PRE_PARSE_CACHE_TYPE);
        this.preParse = json.optInt(PRE_PARSE);
        this.tto = json.optLong(TTO);
        // Only when the key is absent does the channel fall back to DEFAULT_CHANNEL, which marks
        // the entry as from the download channel.
        this.channel = json.optString(CHANNEL, DEFAULT_CHANNEL);
    }

    /**
     * Each read must match writeToParcel in type and order, or every later field is shifted.
     */
    private Data(Parcel p) {
        license = p.readString();
        sid = p.readInt();
        sType = p.readString();
        logId = p.readString();
        ts = p.readLong();
        id = p.readLong();
        name = p.readString();
        pkgName = p.readString();
        openType = p.readInt();
        playUrl = p.readString();
        points = p.readInt();
        preClick = p.readInt();
        preParseCacheType = p.readInt();
        preParse = p.readInt();
        tto = p.readLong();
        channel = p.readString();
        // A Parcel stores the boolean as one byte: any nonzero byte reads as true.
        isTriggerPP = p.readByte() != 0;
        mReplacing = p.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Same order as the Parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeString(license);
        p.writeInt(sid);
        p.writeString(sType);
        p.writeString(logId);
        p.writeLong(ts);
        p.writeLong(id);
        p.writeString(name);
        p.writeString(pkgName);
        p.writeInt(openType);
        p.writeString(playUrl);
        p.writeInt(points);
        p.writeInt(preClick);
        p.writeInt(preParseCacheType);
        p.writeInt(preParse);
        p.writeLong(tto);
        p.writeString(channel);
        p.writeByte((byte) (isTriggerPP ? 1 : 0));
        p.writeInt(mReplacing);
    }

    /**
     * Writes the keys fromJson reads back, the server keys included, so a round trip keeps every
     * field.
     */
    public static JSONObject toJson(Data data) throws JSONException {
        // The entry's server keys and the request keys go into one flat object.
        JSONObject json = new JSONObject();
        json.put(LICENSE, data.license);
        json.put(SID, data.sid);
        json.put(STYPE, data.sType);
        json.put(LOGID, data.logId);
        json.put(TS, data.ts);
        json.put(ID, data.id);
        json.put(TITLE, data.name);
        json.put(PKG, data.pkgName);
        json.put(OPEN_TYPE, data.openType);
        json.put(AD_URL, data.playUrl);
        json.put(POINTS, data.points);
        json.put(PRE_CLICK, data.preClick);
        json.put(PRE_PARSE_CACHE_TYPE, data.preParseCacheType);
        json.put(PRE_PARSE, data.preParse);
        json.put(TTO, data.tto);
        json.put(CHANNEL, data.channel);
        // Click state is written too, because the JSON constructor does not read these keys.
        json.put(TRIGGER_PP, data.isTriggerPP);
        json.put(REPLACING, data.mReplacing);
        return json;
    }

    public static Data fromJson(JSONObject json) {
        // A null object gives a null Data, not an empty one.
        if (json == null) {
            return null;
        }
        // The whole object is passed on as the entry, so the constructor reads the server keys
        // back from the same JSON, and ts is taken from the stored value rather than the current
        // time.
        Data data = new Data(json.optString(LICENSE), json.optInt(SID), json.optString(STYPE),
                json.optString(LOGID), json, json.optLong(TS));
        // Restored after construction, since the constructor leaves them at false and 0.
        data.isTriggerPP = json.optBoolean(TRIGGER_PP);
        data.mReplacing = json.optInt(REPLACING);
        return data;
    }
}
