package com.google.android.gms.ads.reward;

/**
 * Plain stand-in for the ads SDK's rewarded-video listener, which the earlier Basic implements.
 * Ads are a service that is not rebuilt here: the ad views stay hidden, so nothing calls it.
 */
public interface RewardedVideoAdListener {

    void onRewarded(RewardItem reward);

    void onRewardedVideoAdLeftApplication();

    void onRewardedVideoAdClosed();

    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdOpened();

    void onRewardedVideoStarted();

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewardedVideoCompleted();
}
