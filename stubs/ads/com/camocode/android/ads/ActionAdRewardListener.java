package com.camocode.android.ads;

/** STAND-IN for the ad library's rewarded-ad callback. */
public interface ActionAdRewardListener {
    void startActionFailed();

    void startActionSuccess(String rewardType, int amount);
}
