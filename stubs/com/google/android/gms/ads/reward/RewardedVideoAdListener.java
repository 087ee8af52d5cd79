// Stand-in for the ads library's RewardedVideoAdListener. The stand-in ad reports only loaded,
// rewarded and closed.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
    void onRewardedVideoAdClosed();

    void onRewardedVideoAdLeftApplication();

    void onRewardedVideoAdOpened();

    void onRewardedVideoAdLoaded();

    void onRewarded(RewardItem rewardItem);

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewardedVideoStarted();

    void onRewardedVideoCompleted();
}
