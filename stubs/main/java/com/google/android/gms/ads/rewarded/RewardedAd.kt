// Stand-in for Google Mobile Ads rewarded ads (com.google.android.gms.ads.rewarded), which cannot
// be fetched here; only the members this project calls.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError

class RewardItem(val amount: Int, val type: String)

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(reward: RewardItem)
}

abstract class RewardedAdLoadCallback {
    open fun onAdLoaded(ad: RewardedAd) {}

    open fun onAdFailedToLoad(error: LoadAdError) {}
}

/** Loads at once and, when shown, grants one reward and then reports dismissal. */
class RewardedAd private constructor(val adUnitId: String) {

    var fullScreenContentCallback: FullScreenContentCallback? = null

    fun show(activity: Activity, listener: OnUserEarnedRewardListener) {
        listener.onUserEarnedReward(RewardItem(amount = 1, type = "reward"))
        fullScreenContentCallback?.onAdDismissedFullScreenContent()
    }

    companion object {
        fun load(
            context: Context,
            adUnitId: String,
            adRequest: AdRequest,
            callback: RewardedAdLoadCallback,
        ) {
            // Never fails or waits, unlike the SDK, which loads over the network.
            callback.onAdLoaded(RewardedAd(adUnitId))
        }
    }
}
