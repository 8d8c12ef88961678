// Stand-in for Google Mobile Ads' RewardedVideoAdListener.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {

    void onRewardedVideoAdLoaded();
    void onRewardedVideoAdFailedToLoad(int errorCode);
    void onRewarded(RewardItem rewardItem);
    void onRewardedVideoAdOpened();
    void onRewardedVideoStarted();
    void onRewardedVideoAdClosed();
    void onRewardedVideoAdLeftApplication();
    void onRewardedVideoCompleted();
}
