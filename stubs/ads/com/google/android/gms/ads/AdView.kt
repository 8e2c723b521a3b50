// Stand-in for the Google Mobile Ads SDK (not served by any registry here): a banner view that stays empty.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout

/** An empty frame: loads report no fill to [adListener], so nothing is ever shown in it. */
class AdView(context: Context) : FrameLayout(context) {

    private val handler = Handler(Looper.getMainLooper())

    var adListener: AdListener? = null

    var adUnitId: String? = null

    /**
     * Callers use both `adView.adSize = x` and `adView.setAdSize(x)`; the property's setter gets
     * another JVM name so it does not clash with [setAdSize].
     */
    var adSize: AdSize? = null
        @JvmName("setAdSizeProperty") set

    fun setAdSize(adSize: AdSize) {
        this.adSize = adSize
    }

    /** Reports no fill to the listener set at that time, on the main thread. */
    fun loadAd(request: AdRequest) {
        // Fails with no fill even when the size or unit id is unset, where the SDK's loadAd
        // throws.
        handler.post { adListener?.onAdFailedToLoad(LoadAdError.noFill()) }
    }

    /** No ad refreshes, so there is nothing to hold. */
    fun pause() {}

    fun resume() {}

    /** Drops load results not yet delivered. */
    fun destroy() {
        handler.removeCallbacksAndMessages(null)
    }
}
