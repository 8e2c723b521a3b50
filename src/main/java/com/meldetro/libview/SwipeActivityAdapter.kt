/*
 * RecyclerView adapter for a pager of pints: every page is a single ImageView that Glide fills
 * from the pint's image_url, using one shared set of request options. A successful load marks that
 * pint as cached through setCached. Recycling a page clears its Glide request. Both getItemCount
 * and onBindViewHolder read the pints list by position, so the list must match the updates last
 * dispatched to the adapter.
 */
package com.meldetro.libview

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.Downsampler
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.velrolin.cginterior.R
import com.meldetro.libconn.model.Pint

/**
 * SwipeActivity's ViewPager2 adapter: one full-screen image per pint.
 */
class SwipeActivityAdapter(private val glide: RequestManager) :
    RecyclerView.Adapter<SwipeActivityAdapter.PageViewHolder>() {

    /**
     * Callers that replace this list dispatch the matching updates themselves (DiffUtilPint).
     */
    var pints: MutableList<Pint> = mutableListOf()

    /**
     * Built on the first bind and shared by every page. RGB_565 uses 2 bytes per pixel instead of
     * the 4 of ARGB_8888, so a 1080×1920 image takes about 4 MB instead of 8 MB.
     */
    private val requestOptions: RequestOptions by lazy {
        RequestOptions()
            .placeholder(R.drawable.placeholder_image)
            .error(R.drawable.error_image)
            .set(Downsampler.DECODE_FORMAT, DecodeFormat.PREFER_RGB_565)
    }

    /** Holder of one page, whose view is the page's ImageView. */
    class PageViewHolder(val image: ImageView) : RecyclerView.ViewHolder(image)

    override fun getItemCount(): Int = pints.size

    /**
     * The item layout's root must itself be an ImageView, or the cast throws ClassCastException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder =
        PageViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_swipe_page, parent, false) as ImageView
        )

    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        // The listener captures this pint, so a load that finishes after the list has changed
        // still marks the pint it was started for.
        val pint = pints[position]
        glide.load(pint.image_url)
            .apply(requestOptions)
            .listener(object : RequestListener<Drawable> {
                // Returning false lets Glide set the error image or the loaded one.
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?,
                                          isFirstResource: Boolean): Boolean = false
                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?,
                                             isFirstResource: Boolean): Boolean {
                    // The pint is marked as cached only after a successful load.
                    pint.setCached()
                    // Returning false passes the resource on, so Glide still puts it into the
                    // view.
                    return false
                }
            })
            .into(holder.image)
    }

    /** Cancels a pending load so a recycled page never shows another pint's image. */
    override fun onViewRecycled(holder: PageViewHolder) {
        // Clearing before super stops a late result of the old request from landing on the reused
        // page.
        glide.clear(holder.image)
        super.onViewRecycled(holder)
    }
}
