// Stand-in for the Google Mobile Ads SDK (not served by any registry here): banner sizes.
package com.google.android.gms.ads

import android.content.Context

/** [width] and the largest [height] the banner may take, both in dp. */
class AdSize internal constructor(val width: Int, val height: Int) {

    companion object {
        /** An inline banner [width] dp wide and at most [maxHeight] dp high. */
        @JvmStatic
        fun getInlineAdaptiveBannerAdSize(width: Int, maxHeight: Int) = AdSize(width, maxHeight)

        /** An inline banner [width] dp wide, at most as high as the screen in its current orientation. */
        @JvmStatic
        fun getCurrentOrientationInlineAdaptiveBannerAdSize(context: Context, width: Int) =
            AdSize(width, screenHeightDp(context))

        /** A banner anchored to the screen edge, [width] dp wide, at most as high as the screen. */
        @JvmStatic
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int) =
            AdSize(width, screenHeightDp(context))

        /**
         * Anchored banners get the whole screen height here, while the SDK gives them a height far
         * smaller than the screen.
         */
        private fun screenHeightDp(context: Context): Int {
            val metrics = context.resources.displayMetrics
            return (metrics.heightPixels / metrics.density).toInt()
        }
    }
}
