/*
 * Holds the config response's success flag and message plus ad placement numbers, whose Kotlin
 * defaults apply when a key is absent.
 */
package com.meldetro.libconn.model

import com.squareup.moshi.Json

data class CatConfig(
    @Json(name = "success") var success: Boolean = false,
    @Json(name = "message") var message: String = "",
    @Json(name = "ad_inline_start") var ad_inline_start: Int = 3,
    @Json(name = "ad_inline_step") var ad_inline_step: Int = 9,
    @Json(name = "ad_interstitial_minute") var ad_interstitial_minute: Int = 120
)
