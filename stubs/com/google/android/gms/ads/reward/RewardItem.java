// Stand-in for Google Mobile Ads' RewardItem, the reward an ad gives; the ad service is not rebuilt here.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
