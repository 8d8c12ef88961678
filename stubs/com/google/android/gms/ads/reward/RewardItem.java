// Stand-in for Google Mobile Ads' RewardItem, the reward an ad gives.
package com.google.android.gms.ads.reward;

/**
 * Unlike the library's RewardItem, this has no getType or getAmount.
 */
public interface RewardItem {
}
