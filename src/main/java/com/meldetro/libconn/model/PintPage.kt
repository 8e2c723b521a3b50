package com.meldetro.libconn.model

import com.squareup.moshi.Json

/**
 * Holds one page of Pint items with the same paging fields as CatPage, plus has_visible defaulting
 * to true; pints starts as an empty list, not null.
 */
data class PintPage(
    @Json(name = "sort") var sort: String = "",
    @Json(name = "success") var success: Boolean = false,
    @Json(name = "message") var message: String = "",
    @Json(name = "page") var page: Int = 1,
    @Json(name = "has_next") var has_next: Boolean = false,
    @Json(name = "has_prev") var has_prev: Boolean = false,
    @Json(name = "has_visible") var has_visible: Boolean = true,
    @Json(name = "pints") var pints: MutableList<Pint> = mutableListOf()
)
