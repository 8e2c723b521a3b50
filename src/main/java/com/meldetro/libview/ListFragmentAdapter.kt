/*
 * Adapts a mutable list of Pint rows for a RecyclerView, where each row's view_type picks a
 * loading spinner, an inline ad banner or an image card. onCreateViewHolder inflates the layout
 * for the type, and onBindViewHolder fills cards with border state, optional title, vote buttons
 * and a Glide image sized to the screen width. Taps on a card first update the Pint and its vote
 * display locally, then report an action string and position through clickListener. Ad rows share
 * the lastAdIndex cursor, and addLoading and removeLoading add and drop a trailing spinner row.
 */
package com.meldetro.libview

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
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
import com.google.android.gms.ads.AdView
import com.velrolin.cginterior.R
import com.meldetro.libconn.model.Pint
import java.text.NumberFormat

/**
 * Index 0 of colors is the neutral tint, 1 the upvoted tint and 2 the downvoted tint, as used in
 * changeVoteDisplay.
 */
class ListFragmentAdapter(
    context: Context?, var glide: RequestManager, val screenWidth: Int,
    val colors: Array<Int>, val inlineAds: List<AdView>,
    val clickListener: (mode: String, position: Int) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * getItemCount and getItemViewType read this list directly, so any outside change to it needs
     * a matching notify call.
     */
    var pints: MutableList<Pint> = ArrayList()
    var nf: NumberFormat = NumberFormat.getIntegerInstance()

    var enableTitle = false
    /**
     * Cursor into inlineAds that wraps to 0 once it reaches the list size; with three ads, the
     * fourth ad row bound gets the first ad again.
     */
    var lastAdIndex = 0
    /**
     * Built on the first image load and reused for every row; RGB_565 decoding for both bitmaps
     * and GIFs uses two bytes per pixel instead of four.
     */
    private val requestOptions: RequestOptions by lazy {
        RequestOptions()
            .placeholder(R.drawable.placeholder_image)
            .error(R.drawable.error_image)
            .set(Downsampler.DECODE_FORMAT, DecodeFormat.PREFER_RGB_565)
            .set(GifOptions.DECODE_FORMAT, DecodeFormat.PREFER_RGB_565)
    }

    /**
     * Looks up the vote views inside the given row, so it can repaint one card without rebinding
     * it; any my_vote other than 1 or -1 shows everything neutral.
     */
    fun changeVoteDisplay(pint: Pint, view: View) {
        val rate_up = view.findViewById<ImageView>(R.id.list_item_thumb_up)
        val rate_down = view.findViewById<ImageView>(R.id.list_item_thumb_down)
        val rating_text = view.findViewById<TextView>(R.id.text_rv)

        if (pint.my_vote == 1) {
            rate_up.setColorFilter(colors[1])
            rate_down.setColorFilter(colors[0])
            rating_text.setTextColor(colors[1])
        } else if (pint.my_vote == -1) {
            rate_up.setColorFilter(colors[0])
            rate_down.setColorFilter(colors[2])
            rating_text.setTextColor(colors[2])
        } else {
            rate_up.setColorFilter(colors[0])
            rate_down.setColorFilter(colors[0])
            rating_text.setTextColor(colors[0])
        }

        rating_text.text = nf.format(pint.rating_value)
    }

    override fun getItemCount(): Int {
        return pints.size
    }

    /**
     * onCreateViewHolder turns 2 and 11 into spinner and ad rows, and any other value into a card.
     */
    override fun getItemViewType(position: Int): Int {
        return pints[position].view_type
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        val pint = pints[i]
        when (holder) {
            is LProgressViewHolder   -> {
                // do nothing
            }
            is LAdBannerViewHolder -> {
                // If inlineAds is empty, getOrNull returns null and the ad row stays empty.
                if (lastAdIndex >= inlineAds.size)
                    lastAdIndex = 0
                inlineAds.getOrNull(lastAdIndex)?.let {
                    val adContainer = holder.itemView.findViewById<LinearLayout>(R.id.ad_container)
                    // A recycled AdView may still sit in another row, and adding a view that
                    // already has a parent throws, so it is detached first.
                    val viewContainer = it.parent as ViewGroup?
                    if (adContainer.childCount > 0)
                        adContainer.removeAllViews()
                    viewContainer?.removeView(it)
                    adContainer.addView(it)
                    lastAdIndex++
                }

            }
            else                     -> with(holder.itemView) {
                val iv_full = findViewById<ImageView>(R.id.item_pint_image)

                // Viewed pints get the plain background; unviewed ones get the blue border.
                if (pint.has_viewed)
                    findViewById<View>(R.id.list_item_border).setBackgroundResource(R.color.layout_bg) else
                    findViewById<View>(R.id.list_item_border).setBackgroundResource(R.color.item_border_blue)

                if (enableTitle)
                    findViewById<TextView>(R.id.list_item_title).apply {
                        visibility = View.VISIBLE
                        text = pint.title
                    }

                // rv starts from the rating at bind time, and each tap moves it relative to the
                // current vote. Tapping up again undoes the vote (-1), and switching from a
                // downvote swings it by +2. For example, rating 10 with vote -1 becomes 12 with
                // vote 1.
                var myVote = 0
                var rv = pint.rating_value
                val thumb_up = findViewById<ImageView>(R.id.list_item_thumb_up)
                val thumb_dw = findViewById<ImageView>(R.id.list_item_thumb_down)
                thumb_up.setOnClickListener {
                    if (pint.my_vote == 1) {
                        myVote = 0
                        rv -= 1
                    } else if (pint.my_vote == -1) {
                        myVote = 1
                        rv += 2
                    } else {
                        myVote = 1
                        rv += 1
                    }
                    pint.changeRating(myVote, rv)
                    changeVoteDisplay(pint, this)
                    clickListener("UPVOTE", i)
                }
                // Mirrors the upvote handler: a repeat tap undoes (+1) and switching from an
                // upvote swings by -2.
                thumb_dw.setOnClickListener {
                    if (pint.my_vote == -1) {
                        myVote = 0
                        rv += 1
                    } else if (pint.my_vote == 1) {
                        myVote = -1
                        rv -= 2
                    } else {
                        myVote = -1
                        rv -= 1
                    }
                    pint.changeRating(myVote, rv)
                    changeVoteDisplay(pint, this)
                    clickListener("DOWNVOTE", i)
                }
                val share = findViewById<LinearLayout>(R.id.list_item_share)
                val download = findViewById<LinearLayout>(R.id.list_item_download)
                share.setOnClickListener {
                    clickListener("SHARE", i)
                }
                download.setOnClickListener {
                    clickListener("DOWNLOAD", i)
                }
                iv_full.setOnClickListener {
                    clickListener("ZOOM", i)
                }

                // Keeps the image's aspect ratio at full screen width: an 800x600 pint on a
                // 1080-wide screen gets 1080*600/800 = 810. Multiplying first means integer
                // division only truncates the final result.
                val pintHeight = screenWidth * pint.height / pint.width
                iv_full.layoutParams.height = pintHeight
                iv_full.requestLayout()
                glide
                    .load(pint.image_url)
                    .apply(requestOptions)
                    .listener(object : RequestListener<Drawable> {
                        // Returning false in both callbacks lets Glide still show the drawable or
                        // the error image; a successful load also marks the pint cached.
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?,
                                                  isFirstResource: Boolean): Boolean = false
                        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?,
                                                     isFirstResource: Boolean): Boolean {
                            pint.setCached()
                            return false
                        }
                    })
                    .into(iv_full)
                // Repaints the vote state on every bind, so a recycled row never keeps the colors
                // of its previous pint.
                changeVoteDisplay(pint, this)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: LItemViewHolder
        when (viewType) {
            // loading indicator row
            2    -> {
                val view_prog = LayoutInflater.from(parent.context).inflate(R.layout.item_progress, parent, false)
                viewHolder = LProgressViewHolder(view_prog)
            }
            // inline ad row
            11   -> {
                val view_ad = LayoutInflater.from(parent.context).inflate(R.layout.item_vlist_ad, parent, false)
                viewHolder = LAdBannerViewHolder(view_ad)
            }
            else -> {
                val view_pint = LayoutInflater.from(parent.context).inflate(R.layout.item_vlist, parent, false)
                viewHolder = LPintViewHolder(view_pint)
            }
        }
        return viewHolder
    }

    fun addLoading() {
        // View type 2 makes onCreateViewHolder build an LProgressViewHolder.
        pints.add(Pint().apply { view_type = 2 })
        // After the add, lastIndex is the new row's position.
        notifyItemRangeInserted(pints.lastIndex, 1)
    }

    fun removeLoading() {
        if (pints.size > 0) {
            val position = pints.size - 1
            // Only a trailing spinner row is removed, so a call with no spinner present changes
            // nothing.
            if (pints[position].view_type == 2) {
                pints.removeAt(position)
                notifyItemRangeRemoved(position, 1)
            }
        }
    }

}
