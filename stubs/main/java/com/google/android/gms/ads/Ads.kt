// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which cannot be fetched here; only
// the members this project calls.
package com.google.android.gms.ads

import android.content.Context
import android.view.View

/** Carries nothing; it exists so the initialize listener has an argument. */
class InitializationStatus

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(status: InitializationStatus)
}

object MobileAds {
    /** There is nothing to set up, so completion is reported at once. */
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        listener.onInitializationComplete(InitializationStatus())
    }
}

/** Width and height in dp. */
class AdSize(val width: Int, val height: Int) {
    companion object {
        val BANNER = AdSize(320, 50)
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}

open class AdError(val code: Int, val message: String)

class LoadAdError(code: Int, message: String) : AdError(code, message)

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}

    open fun onAdFailedToShowFullScreenContent(error: AdError) {}
}

/**
 * A plain view that measures to its ad size (in dp) and counts the requests made to it; it draws
 * nothing.
 */
class AdView(context: Context) : View(context) {

    private var adSize: AdSize? = null

    var adUnitId: String = ""

    var loadCount: Int = 0
        private set

    fun setAdSize(size: AdSize) {
        adSize = size
        requestLayout()
    }

    fun loadAd(request: AdRequest) {
        // This stub only counts the request, while the real AdView fetches and shows an ad.
        loadCount++
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val density = resources.displayMetrics.density
        val width = ((adSize?.width ?: 0) * density).toInt()
        val height = ((adSize?.height ?: 0) * density).toInt()
        setMeasuredDimension(
            View.resolveSize(width, widthMeasureSpec),
            View.resolveSize(height, heightMeasureSpec),
        )
    }
}
