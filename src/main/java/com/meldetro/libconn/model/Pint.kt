package com.meldetro.libconn.model

import com.raizlabs.android.dbflow.structure.AsyncModel
import com.squareup.moshi.Json

/**
 * These fields come from JSON, but votes and the cached flag are also changed locally and saved
 * with update().
 */
class Pint {
    @Json(name = "id")
    var id: Int = 0

    @Json(name = "cat_id")
    var cat_id: Int = 0

    @Json(name = "media_type")
    var media_type: Int = 1

    @Json(name = "media_url")
    var media_url: String = ""

    @Json(name = "title")
    var title: String = ""

    @Json(name = "descr")
    var descr: String = ""

    @Json(name = "my_vote")
    var my_vote: Int = 0

    @Json(name = "width")
    var width: Int = 0

    @Json(name = "height")
    var height: Int = 0

    @Json(name = "image_url")
    var image_url: String = ""

    @Json(name = "rating_value")
    var rating_value: Int = 0

    @Json(name = "rating_trend")
    var rating_trend: Float = 0f

    @Json(name = "rating_date")
    var rating_date: Int = 0

    @Json(name = "has_cached")
    var has_cached: Boolean = false

    @Json(name = "has_viewed")
    var has_viewed: Boolean = false

    @Json(name = "sort_hot")
    var sort_hot: Boolean = false

    @Json(name = "sort_new")
    var sort_new: Boolean = false

    // View type, not part of the JSON
    var view_type: Int = 1

    /**
     * Stores the vote and rating value with the current time in seconds, then updates the row asynchronously
     *
     * @param my_vote new my_vote
     * @param rating_value new rating_value
     */
    fun changeRating(my_vote: Int, rating_value: Int) {
        this.my_vote = my_vote
        // This is whole seconds. For example, 1700000000123 ms becomes 1700000000. An Int holds up
        // to 2147483647.
        rating_date = (System.currentTimeMillis() / 1000).toInt()
        this.rating_value = rating_value

        // update() runs asynchronously, so the row may not be written yet when this returns.
        AsyncModel(this).update()
    }

    /**
     * Set that pint has been cached
     */
    fun setCached() {
        // The guard skips a database write when the flag is already set. Nothing here ever clears
        // it.
        if (!has_cached) {
            has_cached = true
            AsyncModel(this).update()
        }
    }
}
