/*
 * Holds each row's image view, looked up by id and null when the row's layout lacks it.
 */
package com.meldetro.libview

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.velrolin.cginterior.R

open class MainViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    var imgView: ImageView? = view.findViewById(R.id.cg_catitem_image)
}
