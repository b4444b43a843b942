package com.google.android.gms.ads.reward;

/**
 * Plain stand-in for the ads SDK's reward item, handed to the rewarded-video listener.
 */
public interface RewardItem {
}
