/*
 * Holds one server response as a list of Data entries together with the request values license,
 * logId, sId, sType, pn and ps, and travels as a Parcelable. The JSON constructor reads total and
 * list. It builds one Data per object entry and passes each entry the model's request values. A
 * JSONException from any entry ends construction. The Parcel constructor and writeToParcel use the
 * same order.
 */
package com.weldedex.promo.sf.stump;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Model implements Parcelable {

    public static final Parcelable.Creator<Model> CREATOR = new Parcelable.Creator<Model>() {
        @Override
        public Model createFromParcel(Parcel in) {
            return new Model(in);
        }

        @Override
        public Model[] newArray(int size) {
            return new Model[size];
        }
    };
    private static final String TOTAL = "total";
    private static final String LIST = "list";
    private String license;
    private String logId;
    private int sId;
    private String sType;
    private int pn;
    private int ps;
    private int total;
    private final List<Data> adList = new ArrayList<>();

    protected Model(Parcel in) {
        license = in.readString();
        logId = in.readString();
        sId = in.readInt();
        sType = in.readString();
        pn = in.readInt();
        ps = in.readInt();
        total = in.readInt();
        // Fills the final list in place using Data.CREATOR, so each entry goes through Data's
        // parcel constructor.
        in.readTypedList(adList, Data.CREATOR);
    }

    public Model(String license, String logId, int sId, String sType, int pn, int ps, JSONObject json) throws JSONException {
        this.license = license;
        this.logId = logId;
        this.sId = sId;
        this.sType = sType;
        // pn and ps are stored as given, not read from the JSON.
        this.pn = pn;
        this.ps = ps;

        // A missing "total" gives 0, and a missing "list" an empty page.
        this.total = json.optInt(TOTAL);
        JSONArray adArray = json.optJSONArray(LIST);

        // Entries that are not JSON objects are skipped, so the list can be shorter than the
        // array.
        for (int i = 0; adArray != null && i < adArray.length(); i++) {
            JSONObject adObj = adArray.optJSONObject(i);
            if (adObj != null) {
                Data adData = new Data(license, logId, sId, sType, adObj);
                adList.add(adData);
            }
        }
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
        dest.writeInt(pn);
        dest.writeInt(ps);
        dest.writeInt(total);
        dest.writeTypedList(adList);
    }

    public String getLogId() {
        return logId;
    }

    public int getsId() {
        return sId;
    }

    public String getsType() {
        return sType;
    }

    public int getPn() {
        return pn;
    }

    public int getPs() {
        return ps;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Returns the internal list itself, so a caller's changes affect this model and what it writes
     * to a parcel.
     */
    public List<Data> getAdList() {
        return adList;
    }
}
