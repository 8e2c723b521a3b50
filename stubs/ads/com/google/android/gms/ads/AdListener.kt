// Stand-in for the Google Mobile Ads SDK (not served by any registry here): banner and native ad events.
package com.google.android.gms.ads

/** Overriders call super, so both events have (empty) default bodies. */
open class AdListener {

    /**
     * The SDK listener also has click, open, close and impression callbacks.
     */
    open fun onAdLoaded() {}

    open fun onAdFailedToLoad(adError: LoadAdError) {}
}
