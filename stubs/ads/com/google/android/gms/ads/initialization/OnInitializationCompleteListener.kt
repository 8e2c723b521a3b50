// Stand-in for the Google Mobile Ads SDK (not served by any registry here): the listener MobileAds.initialize calls.
package com.google.android.gms.ads.initialization

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(status: InitializationStatus)
}

/** Handed to the listener when start-up is done; there are no ad networks to report on. */
class InitializationStatus internal constructor()
