// Stand-in for the Google Mobile Ads SDK (not served by any registry here): the result of InterstitialAd.load.
package com.google.android.gms.ads.interstitial

import com.google.android.gms.ads.LoadAdError

abstract class InterstitialAdLoadCallback {

    abstract fun onAdLoaded(interstitialAd: InterstitialAd)

    abstract fun onAdFailedToLoad(adError: LoadAdError)
}
