/*
 * Carries a promo's flat fields, the request values license, logId, sId and sType, and four URLs
 * unpacked from a nested JSON string. It marks itself as video when a video URL is present. The
 * Parcel constructor and writeToParcel must keep the same field order, with the embedded entity
 * last.
 */
package com.weldedex.promo.sf.stump;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One promo entry, built from a server JSON object and passed between components as a Parcelable.
 * It also carries a com.galvotor.entity.Data built from the same JSON.
 */
public class Data implements Parcelable {

    public static final Parcelable.Creator<Data> CREATOR = new Parcelable.Creator<Data>() {
        @Override
        public Data createFromParcel(Parcel in) {
            return new Data(in);
        }

        @Override
        public Data[] newArray(int size) {
            return new Data[size];
        }
    };

    private static final String ID = "id";
    private static final String SHORT_DESC = "shortDesc";
    private static final String TITLE = "title";
    private static final String BUTTON_DES = "buttonDes";
    private static final String OPEN_TYPE = "openType";
    private static final String PKG = "pkg";
    private static final String AD_URL = "adUrl";
    private static final String P_PRIORITY = "p_priority";
    private static final String DESCRIPTION = "description";
    private static final String BKG_IMG = "bkg_img";
    private static final String BUTTON_IMG = "button_img";
    private static final String ICON_URL = "icon_url";
    private static final String VIDEO_URL = "video_url";
    private static final String NAME = "name";
    private static final String VALUE = "value";

    private String license;
    private String logId;
    private int sId;
    private String sType;

    private int id;
    private String shortDesc;
    private String title;
    /**
     * Kept when the JSON has no buttonDes key, since the constructor passes it as the optString
     * fallback.
     */
    private String buttonDes = "PLAY";
    private int openType;
    private String pkg;
    private String adUrl;
    private String p_priority;
    private String bkg_img;
    private String button_img;
    private String icon_url;
    private String video_url;

    private boolean isVideo = false;
    private boolean isVideoLoaded = false;

    /**
     * Starts true unless read from a parcel; after construction only setValid changes it.
     */
    private boolean isValid = true;


    /**
     * Written to the parcel last and read back with that class's own class loader.
     */
    public com.galvotor.entity.Data adData;

    /**
     * Reads in exactly the order writeToParcel writes. Values are positional, so moving one field
     * on either side shifts every later value.
     */
    protected Data(Parcel in) {
        license = in.readString();
        logId = in.readString();
        sId = in.readInt();
        sType = in.readString();
        id = in.readInt();
        shortDesc = in.readString();
        title = in.readString();
        buttonDes = in.readString();
        pkg = in.readString();
        adUrl = in.readString();
        openType = in.readInt();
        p_priority = in.readString();
        bkg_img = in.readString();
        button_img = in.readString();
        icon_url = in.readString();
        video_url = in.readString();
        isVideo = in.readByte() != 0;
        isVideoLoaded = in.readByte() != 0;
        isValid = in.readByte() != 0;
        adData = in.readParcelable(com.galvotor.entity.Data.class.getClassLoader());
    }

    /**
     * Leaves every field at its default: buttonDes "PLAY", isValid true, adData null, and the rest
     * null, 0 or false.
     */
    public Data() {

    }

    public Data(String license, String logId, int sId, String sType, JSONObject json) throws JSONException {
        adData = new com.galvotor.entity.Data(license, sId, sType, logId, json);

        this.license = license;
        this.logId = logId;
        this.sId = sId;
        this.sType = sType;
        // Missing keys give 0 for ints and an empty string for strings, so these fields are not
        // null after this constructor.
        this.id = json.optInt(ID);
        this.shortDesc = json.optString(SHORT_DESC);
        this.title = json.optString(TITLE);
        this.buttonDes = json.optString(BUTTON_DES, buttonDes);
        this.pkg = json.optString(PKG);
        this.adUrl = json.optString(AD_URL);
        this.openType = json.optInt(OPEN_TYPE);
        this.p_priority = json.optString(P_PRIORITY);

        // The description value is itself a JSON string. Its "description" array holds name/value
        // pairs, and only four names are used. A repeated name overwrites the earlier value; a
        // missing array gives no pairs.
        String description = json.optString(DESCRIPTION);
        String replaceStr = description;
        // A missing description gives an empty string, and parsing that throws JSONException out
        // of the constructor; any text that is not a JSON object does the same.
        JSONObject desObj = new JSONObject(replaceStr);
        JSONArray desList = desObj.optJSONArray(DESCRIPTION);
        // Example: [{"name":"icon_url","value":"a"},{"name":"other","value":"b"}] sets only
        // icon_url to "a".
        for (int i = 0; desList != null && i < desList.length(); i++) {
            JSONObject temp = desList.optJSONObject(i);
            String name = temp.optString(NAME);
            if (TextUtils.equals(name, BKG_IMG)) {
                this.bkg_img = temp.optString(VALUE);
            }
            if (TextUtils.equals(name, BUTTON_IMG)) {
                this.button_img = temp.optString(VALUE);
            }
            if (TextUtils.equals(name, VIDEO_URL)) {
                this.video_url = temp.optString(VALUE);
            }
            if (TextUtils.equals(name, ICON_URL)) {
                this.icon_url = temp.optString(VALUE);
            }
        }

        // An empty or absent video_url leaves isVideo false; setIsVideo can change it later.
        if (!TextUtils.isEmpty(video_url)) {
            isVideo = true;
        }
    }

    public int getsId() {
        return sId;
    }

    public String getLogId() {
        return this.logId;
    }

    public String getsType() {
        return sType;
    }

    public void setValid(boolean valid) {
        isValid = valid;
    }

    public boolean isValid() {
        return isValid;
    }

    public int getId() {
        return id;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public String getTitle() {
        return title;
    }

    public String getButtonDes() {
        return buttonDes;
    }

    public String getPkg() {
        return pkg;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public int getOpenType() {
        return openType;
    }

    public String getP_priority() {
        return p_priority;
    }

    public String getBkgImg() {
        return bkg_img;
    }

    public void setBkgImg(String url) {
        this.bkg_img = url;
    }

    public String getButtonImg() {
        return button_img;
    }

    public String getIconUrl() {
        return icon_url;
    }

    public String getVideoUrl() {
        return video_url;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setIsVideo(boolean video) {
        isVideo = video;
    }

    public boolean isVideoLoaded() {
        return isVideoLoaded;
    }

    public void setVideoLoaded(boolean loaded) {
        isVideoLoaded = loaded;
    }

    public String getLicense() {
        return license;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(license);
        dest.writeString(logId);
        dest.writeInt(sId);
        dest.writeString(sType);
        dest.writeInt(id);
        dest.writeString(shortDesc);
        dest.writeString(title);
        dest.writeString(buttonDes);
        dest.writeString(pkg);
        dest.writeString(adUrl);
        dest.writeInt(openType);
        dest.writeString(p_priority);
        dest.writeString(bkg_img);
        dest.writeString(button_img);
        dest.writeString(icon_url);
        dest.writeString(video_url);
        dest.writeByte((byte) (isVideo ? 1 : 0));
        dest.writeByte((byte) (isVideoLoaded ? 1 : 0));
        dest.writeByte((byte) (isValid ? 1 : 0));
        dest.writeParcelable(adData, flags);
    }

}
