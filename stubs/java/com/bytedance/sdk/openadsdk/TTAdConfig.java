// Stand-in for the Pangle ad SDK (not served by any registry): the app settings TTAdSdk.init takes.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    final String appId;

    TTAdConfig(String appId) {
        this.appId = appId;
    }

    public static class Builder {
        private String mAppId;

        public Builder appId(String appId) { mAppId = appId; return this; }
        public TTAdConfig build() { return new TTAdConfig(mAppId); }
    }
}
