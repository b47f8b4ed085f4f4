// Stand-in for the TopOn-style ad SDK (not served by any registry): an SDK error with the ad network's own code and message.
package ads.sdk.core.common;

public class AdError2 {
    private final String mCode, mDescription, mPlatformCode, mPlatformMessage;

    public AdError2(String code, String description, String platformCode, String platformMessage) {
        mCode = code;
        mDescription = description;
        mPlatformCode = platformCode;
        mPlatformMessage = platformMessage;
    }

    public String getCode() {
        return mCode;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getPlatformCode() {
        return mPlatformCode;
    }

    public String getPlatformMessage() {
        return mPlatformMessage;
    }
}
