package com.alvarex.iplclient.delegate;

public interface IMobulaReporter {

    /**
     * 使用此方法实现描报
     *
     * @param encryptedString 已加密过的字符串
     */
    void reportMobula(String encryptedString);
}
