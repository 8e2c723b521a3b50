// Stand-in for the Google Mobile Ads SDK (not served by any registry here): video options for native ads.
package com.google.android.gms.ads

class VideoOptions internal constructor(val startMuted: Boolean) {

    class Builder {
        private var startMuted = true

        fun setStartMuted(startMuted: Boolean): Builder {
            this.startMuted = startMuted
            return this
        }

        fun build() = VideoOptions(startMuted)
    }
}
