/*
 * Mutable value object holding a referrer string, when it was received and how long after install
 * that was. It also carries the referrer API's click time, install-begin time and response code.
 * IPLPrefStorage creates it, stores each field under its own key and rebuilds it from those keys.
 */
package com.alvarex.iplclient.model;

/**
 * A data payload for com.android.installreferrer and deeplink.
 */
public class InstallReferrer {

    /**
     * Response code used by generateInstallReferrer, and the default when no code has been stored.
     */
    public static final int RESPONSE_CODE_IPL_DEFINE = -100;

    private long receivedTimeMillis;

    /**
     * Received time minus first install time; it equals receivedTimeMillis + 1 when the install
     * time could not be read.
     */
    private long fromInstallToNowTimeMillis;

    private String referrer;

    //官方api独有属性
    private long clickTime;
    /**
     * This and clickTime hold seconds as loaded by loadReferrerClient; the four-argument
     * constructor sets both to 0.
     */
    private long beginInstallTime;
    private int responseCode;

    public InstallReferrer(int responseCode,
                           long receivedTimeMillis,
                           long fromInstallToNowTimeMillis,
                           String referrer) {
        // Delegates with zero click and install-begin times for referrers that did not come from
        // the referrer API.
        this(0, 0, responseCode, receivedTimeMillis, fromInstallToNowTimeMillis, referrer);
    }

    public InstallReferrer(long clickTime,
                           long beginInstallTime,
                           int responseCode,
                           long receivedTimeMillis,
                           long fromInstallToNowTimeMillis,
                           String referrer) {
        this.receivedTimeMillis = receivedTimeMillis;
        this.fromInstallToNowTimeMillis = fromInstallToNowTimeMillis;
        this.referrer = referrer;

        this.clickTime = clickTime;
        this.beginInstallTime = beginInstallTime;
        this.responseCode = responseCode;
    }

    /**
     * 返回接受referrer或者为deeplink的时间戳
     *
     * @return 返回接受时间的时间戳
     */
    public long getReceivedTimeMillis() {
        return receivedTimeMillis;
    }

    public void setReceivedTimeMillis(long receivedTimeMillis) {
        this.receivedTimeMillis = receivedTimeMillis;
    }

    /**
     * 获取自安装到接受referrer或者为deeplink的时间差值
     *
     * @return 返回时间差
     */
    public long getFromInstallToNowTimeMillis() {
        return fromInstallToNowTimeMillis;
    }

    public void setFromInstallToNowTimeMillis(long fromInstallToNowTimeMillis) {
        this.fromInstallToNowTimeMillis = fromInstallToNowTimeMillis;
    }

    public String getReferrer() {
        return referrer;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public long getClickTime() {
        return clickTime;
    }

    public long getBeginInstallTime() {
        return beginInstallTime;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
