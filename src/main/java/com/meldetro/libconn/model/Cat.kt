/*
 * Holds one category, read by Moshi from JSON and stored in the Cat table by Cat_Table; view_type
 * is kept locally only.
 */
package com.meldetro.libconn.model

import com.squareup.moshi.Json

class Cat {
    @Json(name = "id")
    var id: Int = 0

    @Json(name = "app_id")
    var app_id: Int = 0

    @Json(name = "title")
    var title: String = ""

    @Json(name = "descr")
    var descr: String = ""

    @Json(name = "image_url")
    var image_url: String = ""

    @Json(name = "fav_date")
    var fav_date: Long = 0

    // View type, not part of the JSON
    var view_type: Int = 1
}
