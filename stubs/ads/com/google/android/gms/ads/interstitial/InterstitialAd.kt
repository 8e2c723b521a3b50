// Stand-in for the Google Mobile Ads SDK (not served by any registry here): full-screen ads (never delivered).
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError

abstract class InterstitialAd {

    /**
     * The SDK class has more members, such as setFullScreenContentCallback; only show exists here.
     */
    abstract fun show(activity: Activity)

    companion object {
        /** Reports no fill to [callback] on the main thread. */
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) {
            Handler(Looper.getMainLooper()).post { callback.onAdFailedToLoad(LoadAdError.noFill()) }
        }
    }
}
