/*
 * Plain holder of install-attribution values, filled by IPLPrefStorage.getInstallInfo from its
 * stored snapshot. That method sets install and first-active times, sign, lc, referrer, deeplink,
 * retry count, fetched time and Android ID. It leaves the response code, click and install times
 * and the advertising ID at their defaults. Two methods query the system at call time instead of
 * reading fields: the installer package name and the Google Play version name.
 */
package com.alvarex.iplclient.model;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.alvarex.iplclient.info.PackageInfoHelper;
import com.alvarex.iplclient.utils.PackageUtils;

/**
 * 安装信息
 */
public class InstallInfo {
    /**
     * As filled by getInstallInfo, this is the package's first install time in milliseconds.
     */
    private long installTimeMillis;

    private String sign;

    @SuppressWarnings("SpellCheckingInspection")
    private String lc;

    private String referrer;

    @SuppressWarnings("unused")
    private int referrerResponseCode;

    private long referrerClickTime;

    private long referrerInstallTime;

    /**
     * Filled from the stored deeplink content, or an empty string when none was stored.
     */
    private String deepLink;

    /**
     * Filled from the stored retry count, or 3 when no count was stored.
     */
    private int deepLinkRetry;

    /**
     * Milliseconds at which deeplink content was confirmed, or 0 when none was.
     */
    private long deepLinkFetchedTime;

    @SuppressWarnings("unused")
    private String androidId;

    @SuppressWarnings("unused")
    private String googleAdvertisingId;

    /**
     * As read back, this is the InitParameter value written into the snapshot.
     */
    private long firstActiveTimeMillis;

    public long getInstallTimeMillis() {
        return installTimeMillis;
    }

    public void setInstallTimeMillis(long installTimeMillis) {
        this.installTimeMillis = installTimeMillis;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    @SuppressWarnings("SpellCheckingInspection")
    public String getLc() {
        return lc;
    }

    @SuppressWarnings("SpellCheckingInspection")
    public void setLc(String lc) {
        this.lc = lc;
    }

    public String getReferrer() {
        return referrer;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    @SuppressWarnings("unused")
    public void setReferrerResponseCode(int referrerResponseCode) {
        this.referrerResponseCode = referrerResponseCode;
    }

    @SuppressWarnings("unused")
    public int getReferrerResponseCode() {
        return referrerResponseCode;
    }

    public void setReferrerClickTime(long referrerClickTime) {
        this.referrerClickTime = referrerClickTime;
    }

    public long getReferrerClickTime() {
        return referrerClickTime;
    }

    public void setReferrerInstallTime(long referrerInstallTime) {
        this.referrerInstallTime = referrerInstallTime;
    }

    @SuppressWarnings("unused")
    public long getReferrerInstallTime() {
        return referrerInstallTime;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public int getDeepLinkRetry() {
        return deepLinkRetry;
    }

    public void setDeepLinkRetry(int deepLinkRetry) {
        this.deepLinkRetry = deepLinkRetry;
    }

    public long getDeepLinkFetchedTime() {
        return deepLinkFetchedTime;
    }

    public void setDeepLinkFetchedTime(long deepLinkFetchedTime) {
        this.deepLinkFetchedTime = deepLinkFetchedTime;
    }

    @SuppressWarnings("unused")
    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    @SuppressWarnings("unused")
    public String getGoogleAdvertisingId() {
        return googleAdvertisingId;
    }

    public void setGoogleAdvertisingId(String googleAdvertisingId) {
        this.googleAdvertisingId = googleAdvertisingId;
    }

    public long getFirstActiveTimeMillis() {
        return firstActiveTimeMillis;
    }

    public void setFirstActiveTimeMillis(long firstActiveTimeMillis) {
        this.firstActiveTimeMillis = firstActiveTimeMillis;
    }

    public String getPkgInstaller(Context context) {
        // Never returns null: a null installer name becomes an empty string.
        String ret = PackageUtils.getPackageInstaller(context, context.getPackageName());
        if (ret == null) ret = "";
        return ret;
    }

    public String getGooglePlayVersionName(Context context) {
        PackageInfo info = PackageInfoHelper.getGooglePlayInfo(context);
        // Returns an empty string when the Play package info is unavailable; versionName itself is
        // passed through unchanged.
        return info == null ? "" : info.versionName;
    }

    enum UserType {
        Facebook, NetUnion, Exchange, Organic
    }
}
