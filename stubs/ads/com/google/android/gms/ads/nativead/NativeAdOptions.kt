// Stand-in for the Google Mobile Ads SDK (not served by any registry here): native ad options.
package com.google.android.gms.ads.nativead

import com.google.android.gms.ads.VideoOptions

class NativeAdOptions internal constructor(val videoOptions: VideoOptions?) {

    class Builder {
        private var videoOptions: VideoOptions? = null

        fun setVideoOptions(videoOptions: VideoOptions): Builder {
            this.videoOptions = videoOptions
            return this
        }

        fun build() = NativeAdOptions(videoOptions)
    }
}
