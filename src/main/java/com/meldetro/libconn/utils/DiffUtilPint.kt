/*
 * Compares two lists of Pint for RecyclerView's DiffUtil. Items are matched by id, and a matched
 * pair counts as unchanged only if all six fields checked below are equal.
 */
package com.meldetro.libconn.utils

import androidx.recyclerview.widget.DiffUtil

import com.meldetro.libconn.model.Pint

/**
 * The constructor takes the new list first and the old list second, so callers must pass them in
 * that order.
 */
class DiffUtilPint(val newList: List<Pint>, val oldList: List<Pint>) : DiffUtil.Callback() {

    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].id == newList[newItemPosition].id
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldList[oldItemPosition]
        val new = newList[newItemPosition]

        return (old.rating_value == new.rating_value
                && old.rating_trend == new.rating_trend
                && old.has_cached == new.has_cached
                && old.has_viewed == new.has_viewed
                && old.image_url == new.image_url
                && old.media_url == new.media_url
                )
    }
}
