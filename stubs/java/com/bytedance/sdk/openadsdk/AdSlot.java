/*
 * Stand-in for the TT ad SDK (an outside ad service that is not rebuilt here): one ad request,
 * kept as set.
 */
package com.bytedance.sdk.openadsdk;

public class AdSlot {

    private final Builder mBuilder;

    private AdSlot(Builder builder) {
        mBuilder = builder;
    }

    String getCodeId() {
        return mBuilder.mCodeId;
    }

    int getAdCount() {
        return mBuilder.mAdCount;
    }

    float getExpressViewAcceptedWidth() {
        return mBuilder.mExpressWidth;
    }

    float getExpressViewAcceptedHeight() {
        return mBuilder.mExpressHeight;
    }

    String getRewardName() {
        return mBuilder.mRewardName;
    }

    int getRewardAmount() {
        return mBuilder.mRewardAmount;
    }

    @Override
    public String toString() {
        return "AdSlot{codeId=" + mBuilder.mCodeId + ", adCount=" + mBuilder.mAdCount + ", supportDeepLink="
                + mBuilder.mSupportDeepLink + ", imageAcceptedSize=" + mBuilder.mImageWidth + "x" + mBuilder.mImageHeight
                + ", expressViewAcceptedSize=" + mBuilder.mExpressWidth + "x" + mBuilder.mExpressHeight
                + ", orientation=" + mBuilder.mOrientation + ", reward=" + mBuilder.mRewardAmount + " "
                + mBuilder.mRewardName + ", userID=" + mBuilder.mUserID + ", mediaExtra=" + mBuilder.mMediaExtra + "}";
    }

    /**
     * This stub reads back only the code id, ad count, express size and reward; deep link, image
     * size, orientation, user id and media extra show up only in toString, whereas the TT SDK
     * sends them with the ad request.
     */
    public static class Builder {
        private String mCodeId;
        private int mAdCount = 1;
        private boolean mSupportDeepLink;
        private int mImageWidth;
        private int mImageHeight;
        private float mExpressWidth;
        private float mExpressHeight;
        private int mOrientation;
        private String mRewardName;
        private int mRewardAmount;
        private String mUserID;
        private String mMediaExtra;

        public Builder setCodeId(String codeId) {
            mCodeId = codeId;
            return this;
        }

        public Builder setAdCount(int adCount) {
            mAdCount = adCount;
            return this;
        }

        public Builder setSupportDeepLink(boolean supportDeepLink) {
            mSupportDeepLink = supportDeepLink;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            mImageWidth = width;
            mImageHeight = height;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float widthDp, float heightDp) {
            mExpressWidth = widthDp;
            mExpressHeight = heightDp;
            return this;
        }

        public Builder setOrientation(int orientation) {
            mOrientation = orientation;
            return this;
        }

        public Builder setRewardName(String rewardName) {
            mRewardName = rewardName;
            return this;
        }

        public Builder setRewardAmount(int rewardAmount) {
            mRewardAmount = rewardAmount;
            return this;
        }

        public Builder setUserID(String userID) {
            mUserID = userID;
            return this;
        }

        public Builder setMediaExtra(String mediaExtra) {
            mMediaExtra = mediaExtra;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
