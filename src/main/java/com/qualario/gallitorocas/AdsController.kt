/*
 * Declares the ad operations the game calls: rewarded ads with callbacks, and banner visibility.
 */
package com.qualario.gallitorocas

interface AdsController {
    fun showRewardedAd(onRewarded: () -> Unit, onClosed: () -> Unit)
    fun showBanner()
    fun hideBanner()
}
