// Stand-in for the Google Mobile Ads SDK (not served by any registry here): native ad loading.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

/** Every load reports no fill to [listener]; no native ad is ever delivered. */
class AdLoader internal constructor(private val listener: AdListener?) {

    /** Reports no fill on the main thread. */
    fun loadAd(request: AdRequest) {
        Handler(Looper.getMainLooper()).post { listener?.onAdFailedToLoad(LoadAdError.noFill()) }
    }

    /** Only the ad listener is kept: no ad arrives for the native-ad listener or the options. */
    class Builder(context: Context, adUnitId: String) {
        /**
         * The context and ad unit id are ignored; the SDK's builder uses them to request ads for
         * that unit.
         */
        private var listener: AdListener? = null

        fun forNativeAd(listener: NativeAd.OnNativeAdLoadedListener): Builder = this

        fun withNativeAdOptions(options: NativeAdOptions): Builder = this

        fun withAdListener(listener: AdListener): Builder {
            this.listener = listener
            return this
        }

        fun build() = AdLoader(listener)
    }
}
