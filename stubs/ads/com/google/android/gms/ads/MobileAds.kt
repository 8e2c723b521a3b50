// Stand-in for the Google Mobile Ads SDK (not served by any registry here): start-up calls.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

object MobileAds {

    /** There is nothing to set up; [listener] is called on the main thread. */
    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        Handler(Looper.getMainLooper()).post { listener.onInitializationComplete(InitializationStatus()) }
    }

    /** No ad ever plays, so there is no sound to scale. */
    @JvmStatic
    fun setAppVolume(volume: Float) {
    }
}
