/*
 * Holds the result of posting a vote for a pint, read from JSON through Moshi field names. Until
 * they are set, success is false and message holds a generic error text; the rating fields start
 * at zero. equals and hashCode cover all seven fields in the same order, so two ratings are equal
 * exactly when every field matches.
 */
package com.meldetro.libconn.model

import com.squareup.moshi.Json

class Rating(@field:Json(name = "pint_id")
             val pint_id: Int) {

    @Json(name = "success")
    var success: Boolean = false

    @Json(name = "message")
    var message: String = "Error posting vote."

    @Json(name = "rating_value")
    val rating_value: Int = 0

    @Json(name = "rating_trend")
    val rating_trend: Float = 0f

    @Json(name = "rating_date")
    val rating_date: Long = 0

    @Json(name = "my_vote")
    val my_vote: Int = 0

    override fun toString(): String {
        return "Rating(success=$success, message=$message, pint_id=$pint_id, rating_value=$rating_value, rating_trend=$rating_trend, rating_date=$rating_date, my_vote=$my_vote)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Rating) return false
        if (success != other.success) return false
        if (message != other.message) return false
        if (pint_id != other.pint_id) return false
        if (rating_value != other.rating_value) return false
        // compareTo is used instead of == so that NaN equals NaN and 0.0f differs from -0.0f. This
        // agrees with Float.hashCode below.
        if (rating_trend.compareTo(other.rating_trend) != 0) return false
        if (rating_date != other.rating_date) return false
        return my_vote == other.my_vote
    }

    override fun hashCode(): Int {
        // Starts from 1 or 0 for success and folds in each remaining field with multiplier 31.
        // Uses the same fields as equals, so equal ratings always hash alike.
        var result = if (success) 1 else 0
        result = result * 31 + message.hashCode()
        result = result * 31 + pint_id.hashCode()
        result = result * 31 + rating_value.hashCode()
        result = result * 31 + rating_trend.hashCode()
        result = result * 31 + rating_date.hashCode()
        result = result * 31 + my_vote.hashCode()
        return result
    }
}
