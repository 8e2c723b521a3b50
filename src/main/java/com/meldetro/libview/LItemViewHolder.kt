/*
 * Open base class for this package's view holders; it only wraps the item view.
 */
package com.meldetro.libview

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class LItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
}
