/*
 * Binds a list of Pint items into grid cells that show a Glide-loaded image, a border marking
 * viewed items and a signed rating, and reports row clicks by position to clickListener. Items
 * with view_type 2 are loading rows: addLoading appends one, removeLast drops it, and
 * onCreateViewHolder gives them a ProgressViewHolder that binding skips. Image requests share one
 * set of options and are cleared when their view is recycled.
 */
package com.meldetro.libview

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.Downsampler
import com.bumptech.glide.load.resource.gif.GifOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.velrolin.cginterior.R
import com.meldetro.libconn.model.Pint
import java.text.NumberFormat
import kotlin.math.abs

class MainFragmentAdapter(
    private var glide: RequestManager,
    private val clickListener: (Int) -> Unit
) : RecyclerView.Adapter<MainViewHolder>() {

    /**
     * Callers may change this list directly; only addLoading and removeLast notify the adapter of
     * their own changes.
     */
    var pints = mutableListOf<Pint>()
    private var nf = NumberFormat.getIntegerInstance()

    private val requestOptions: RequestOptions by lazy {
        // Built once and reused by every bind; RGB_565 decoding uses two bytes per pixel instead
        // of four, for both bitmaps and GIFs.
        RequestOptions().placeholder(R.drawable.placeholder_image).set(Downsampler.DECODE_FORMAT, DecodeFormat.PREFER_RGB_565)
            .set(GifOptions.DECODE_FORMAT, DecodeFormat.PREFER_RGB_565)
    }

    fun addLoading() {
        pints.add(Pint().apply { view_type = 2 })
        // After the add, lastIndex is the new row's index.
        notifyItemRangeInserted(pints.lastIndex, 1)
    }

    /**
     * Drops the loading row added by addLoading, when it is the last row.
     */
    fun removeLast() {
        val position = pints.lastIndex
        // The guard makes this a no-op on an empty list or when the last row holds data.
        if (position >= 0 && pints[position].view_type == 2) {
            pints.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    override fun getItemCount(): Int = pints.size

    override fun getItemViewType(position: Int): Int = pints[position].view_type

    override fun onBindViewHolder(holder: MainViewHolder, position: Int) {
        if (holder is ProgressViewHolder) return

        val item = pints[position]
        val view = holder.itemView

        when (!item.has_viewed) {
            true -> view.findViewById<LinearLayout>(R.id.item_vgrid_root).setBackgroundResource(R.drawable.border_blue)
            else -> view.findViewById<LinearLayout>(R.id.item_vgrid_root).setBackgroundResource(R.drawable.border_visited)
        }

        // Formats the magnitude with locale grouping, then prefixes the sign: in an English locale
        // 1234 becomes "+ 1,234" and -5 becomes "- 5", while 0 stays "0" with no sign.
        var formatted = nf.format(abs(item.rating_value))
        when (item.rating_value > 0) {
            true -> {
                formatted = "+ $formatted"
            }
            false -> {
                if (item.rating_value < 0) formatted = "- $formatted"
            }
        }
        view.findViewById<TextView>(R.id.text_rv).text = formatted

        view.setOnClickListener {
            // The position is read at click time, so rows shifted by later inserts or removals
            // report their current index.
            clickListener(holder.adapterPosition)
        }

        // Images are decoded at 300 by 300 pixels.
        glide.load(item.image_url)
            .apply(requestOptions)
            .listener(object : RequestListener<Drawable> {
                // Returning false leaves failure handling to Glide's target.
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?,
                                          isFirstResource: Boolean): Boolean = false

                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?,
                                             dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    // Marks the item only after a successful load; returning false still lets
                    // Glide set the drawable.
                    item.setCached()
                    return false
                }
            }).override(300, 300).into(holder.imgView!!)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MainViewHolder {
        return when (viewType) {
            2 -> ProgressViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_progress, parent, false)
            )
            else -> DataViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_vgrid, parent, false)
            )
        }
    }

    override fun onViewRecycled(holder: MainViewHolder) {
        holder.imgView?.let {
            // Cancels the pending request so a reused view never shows a previous item's image;
            // holders without an image view are skipped.
            glide.clear(it)
        }
        super.onViewRecycled(holder)
    }
}
