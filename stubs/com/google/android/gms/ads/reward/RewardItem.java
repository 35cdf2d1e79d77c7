package com.google.android.gms.ads.reward;

/** Stand-in for Google Mobile Ads' reward: nothing reads its members. */
public interface RewardItem {
}
