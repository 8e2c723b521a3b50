// Stand-in for the Google Mobile Ads SDK (not served by any registry here): why a load failed.
package com.google.android.gms.ads

class LoadAdError internal constructor(val code: Int, val message: String, val domain: String) {

    companion object {
        /** The code of a load that found no ad to serve. */
        private const val NO_FILL = 3

        /** The error every load gets: the stand-in serves no ad. */
        internal fun noFill() = LoadAdError(NO_FILL, "No fill.", "com.google.android.gms.ads")
    }
}
