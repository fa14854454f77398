/*
 * Connects the game's ad interface to Google Mobile Ads. It shows and hides a banner view, and it
 * keeps one preloaded rewarded ad. Every view or ad call runs on the Android UI thread, while
 * results go back to the game through Gdx.app.postRunnable. A rewarded ad is used only once: after
 * it is dismissed or fails to show, the field is cleared and a new load starts.
 */
package com.qualario.gallitorocas.android.ads

import android.app.Activity
import android.view.View
import com.badlogic.gdx.Gdx
import com.qualario.gallitorocas.AdsController
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

class AdMobController(
    private val activity: Activity,
    private val bannerAdView: AdView,
    private val rewardedAdUnitId: String,
) : AdsController {

    /**
     * Null until a load succeeds, and again after a failed load, a dismissal or a failed show.
     * showRewardedAd reads it to choose between playing the ad and falling back.
     */
    private var rewardedAd: RewardedAd? = null

    init {
        // The initialization callback is empty, and the first rewarded load starts at once without
        // waiting for it.
        MobileAds.initialize(activity) { }
        loadRewardedAd()
    }

    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(
            activity,
            rewardedAdUnitId,
            adRequest,
            object : RewardedAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    // No retry happens here; the next load is started from the null branch of
                    // showRewardedAd.
                    rewardedAd = null
                }
            },
        )
    }

    override fun showBanner() {
        activity.runOnUiThread {
            bannerAdView.visibility = View.VISIBLE
            // Each showBanner call builds a new request, so repeated calls reload the banner.
            bannerAdView.loadAd(AdRequest.Builder().build())
        }
    }

    override fun hideBanner() {
        activity.runOnUiThread {
            bannerAdView.visibility = View.GONE
        }
    }

    override fun showRewardedAd(onRewarded: () -> Unit, onClosed: () -> Unit) {
        activity.runOnUiThread {
            // Copied to a local so the null check still holds for the rest of the block if the
            // field changes.
            val ad = rewardedAd
            if (ad == null) {
                // With no ad ready, the game gets onClosed but never onRewarded, and a reload is
                // started for the next request.
                Gdx.app.postRunnable { onClosed() }
                loadRewardedAd()
                return@runOnUiThread
            }

            // Set before show so that both dismissal and show failure clear the used ad, preload
            // another and report onClosed.
            ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    rewardedAd = null
                    loadRewardedAd()
                    Gdx.app.postRunnable { onClosed() }
                }

                override fun onAdFailedToShowFullScreenContent(error: AdError) {
                    rewardedAd = null
                    loadRewardedAd()
                    Gdx.app.postRunnable { onClosed() }
                }
            }

            // The reward listener is separate from the dismissal callback, so a watched ad can
            // produce both onRewarded and onClosed.
            ad.show(activity) {
                Gdx.app.postRunnable { onRewarded() }
            }
        }
    }
}
