package com.meldetro.caga

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.velrolin.cginterior.R
import com.meldetro.libconn.model.Cat

/**
 * There are two row kinds: view type 5 gets the home row with new and fav cards, and any other
 * type gets a category row.
 */
class CagaActivityAdapter(
    var glide: RequestManager,
    val clickListener: (String, Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Changing this list does not notify the RecyclerView; callers must do that themselves.
     */
    var cats: MutableList<Cat> = mutableListOf()

    override fun getItemCount(): Int {
        return cats.size
    }

    override fun getItemViewType(position: Int): Int {
        return cats[position].view_type
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val cat = cats[position]
        with(holder.itemView) {
            when (holder) {
                is CgHomeViewHolder -> {
                    this.findViewById<CardView>(R.id.cg_homeitem_new).setOnClickListener {
                        // The position passed is the one captured at bind time.
                        clickListener("new", position)
                    }
                    this.findViewById<CardView>(R.id.cg_homeitem_fav).setOnClickListener {
                        clickListener("fav", position)
                    }
                }
                else -> {
                    this.findViewById<TextView>(R.id.cg_catitem_title).text = cat.title
                    glide.load(cat.image_url).into(this.findViewById<ImageView>(R.id.cg_catitem_image))
                    this.setOnClickListener {
                        // Read at click time: a diff may move the row without binding it again.
                        clickListener("cat", holder.bindingAdapterPosition)
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 5) {
            CgHomeViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_cg_home,
                    parent,
                    false
                )
            )
        } else {
            CgCatViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_cg_cat,
                    parent,
                    false
                )
            )
        }
    }
}
