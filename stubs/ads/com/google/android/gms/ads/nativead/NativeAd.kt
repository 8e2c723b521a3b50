// Stand-in for the Google Mobile Ads SDK (not served by any registry here): a native ad (never delivered).
package com.google.android.gms.ads.nativead

abstract class NativeAd {

    abstract fun destroy()

    fun interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(nativeAd: NativeAd)
    }
}
