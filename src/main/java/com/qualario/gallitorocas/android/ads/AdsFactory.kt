package com.qualario.gallitorocas.android.ads

import android.view.View
import com.qualario.gallitorocas.AdsController
import com.qualario.gallitorocas.android.AndroidLauncher
import com.qualario.gallitorocas.android.R
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

/**
 * Builds the banner view and its controller together so the view the layout places is the same one
 * the controller shows and hides.
 */
object AdsFactory {

    /**
     * Crea la vista del banner y su controlador. El llamador es responsable de
     * colocar [View] dentro de su jerarquía.
     */
    fun create(activity: AndroidLauncher): Pair<AdsController, View> {
        val bannerAdView = AdView(activity).apply {
            setAdSize(AdSize.BANNER)
            adUnitId = activity.getString(R.string.admob_banner_id)
            // The banner starts hidden until showBanner is called.
            visibility = View.GONE
        }
        val rewardedId = activity.getString(R.string.admob_rewarded_id)
        val controller = AdMobController(
            activity = activity,
            bannerAdView = bannerAdView,
            rewardedAdUnitId = rewardedId,
        )
        // The controller comes first and the banner view second in the pair.
        return controller to bannerAdView
    }
}
