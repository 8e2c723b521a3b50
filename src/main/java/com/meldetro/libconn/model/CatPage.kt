/*
 * Holds one page of categories: sort, page number, whether neighbouring pages exist, and the Cat
 * list, which stays null when absent.
 */
package com.meldetro.libconn.model

import com.squareup.moshi.Json

data class CatPage(
    @Json(name = "sort") var sort: String = "",
    @Json(name = "success") var success: Boolean = false,
    @Json(name = "message") var message: String = "",
    @Json(name = "page") var page: Int = 1,
    @Json(name = "has_next") var has_next: Boolean = false,
    @Json(name = "has_prev") var has_prev: Boolean = false,
    @Json(name = "cats") var cats: List<Cat>? = null
)
