// Stand-in for the Pangle ad SDK (not served by any registry): the ad request a TTAdNative load takes.
package com.bytedance.sdk.openadsdk;

/**
 * In this stub, build returns the Builder's one slot every time, so setters called after build
 * change slots already built; the stub loaders read these fields directly.
 */
public class AdSlot {
    String codeId;
    boolean supportDeepLink;
    int imageWidth, imageHeight, orientation, rewardAmount;
    int adCount = 1;
    float expressWidthDp, expressHeightDp;
    String rewardName, userId, mediaExtra;

    public static class Builder {
        private final AdSlot mSlot = new AdSlot();

        public Builder setCodeId(String codeId) { mSlot.codeId = codeId; return this; }
        public Builder setSupportDeepLink(boolean support) { mSlot.supportDeepLink = support; return this; }
        public Builder setImageAcceptedSize(int width, int height) { mSlot.imageWidth = width; mSlot.imageHeight = height; return this; }
        public Builder setAdCount(int count) { mSlot.adCount = count; return this; }
        public Builder setOrientation(int orientation) { mSlot.orientation = orientation; return this; }
        public Builder setExpressViewAcceptedSize(float widthDp, float heightDp) { mSlot.expressWidthDp = widthDp; mSlot.expressHeightDp = heightDp; return this; }
        public Builder setRewardName(String name) { mSlot.rewardName = name; return this; }
        public Builder setRewardAmount(int amount) { mSlot.rewardAmount = amount; return this; }
        public Builder setUserID(String userId) { mSlot.userId = userId; return this; }
        public Builder setMediaExtra(String extra) { mSlot.mediaExtra = extra; return this; }
        public AdSlot build() { return mSlot; }
    }
}
