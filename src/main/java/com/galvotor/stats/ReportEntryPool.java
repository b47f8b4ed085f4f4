/*
 * A report record built through a Builder, which takes the license from ToughLicenseManager when
 * none was given and rejects an empty license or stype at build time. Setters return the Builder
 * so calls can be chained.
 */
package com.galvotor.stats;

import android.content.Context;
import android.text.TextUtils;

import com.galvotor.stump.ToughLicenseManager;

public class ReportEntryPool extends ReportBase {
    public ReportEntryPool(String license, int sid, String stype) {
        super(license, sid, stype);
    }

    public static class Builder {
        private String mLicense;
        private int mSid;
        private String mStype;
        private Context mContext;

        public Builder(Context ctx) {
            mContext = ctx;
        }

        public Builder license(String lc) {
            mLicense = lc;
            return this;
        }

        /**
         * sid is not validated and stays 0 when never set.
         */
        public Builder sid(int id) {
            mSid = id;
            return this;
        }

        public Builder sType(String type) {
            mStype = type;
            return this;
        }

        public ReportEntryPool build() {
            // Only a null license triggers the lookup; an empty string skips it and is then
            // rejected by checkParams.
            if (mLicense == null) {
                mLicense = ToughLicenseManager.getInstance(mContext).getLicense();
            }
            checkParams();
            return new ReportEntryPool(mLicense, mSid, mStype);
        }

        private void checkParams() {
            if (TextUtils.isEmpty(mLicense)) {
                throw new IllegalArgumentException("Missed [mLicense]!");
            }
            if (TextUtils.isEmpty(mStype)) {
                throw new IllegalArgumentException("Missed [mStype]!");
            }
        }
    }
}
