/*
 * DiffUtil callback comparing two Cat lists: rows are the same item when their ids match, and a
 * matched row is unchanged only when view_type, title and image_url are all equal. The constructor
 * takes the new list first and the old list second, the reverse of the old/new order of DiffUtil's
 * methods, so swapping the arguments inverts every computed insert, remove and move.
 */
package com.meldetro.libconn.utils

import androidx.recyclerview.widget.DiffUtil

import com.meldetro.libconn.model.Cat

/**
 * Twin of DiffUtilPint for Cat: callers pass the new list first and the old list second.
 */
class DiffUtilCat(val newList: List<Cat>, val oldList: List<Cat>) : DiffUtil.Callback() {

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

        return (old.view_type == new.view_type
                && old.title == new.title
                && old.image_url == new.image_url
                )
    }
}
