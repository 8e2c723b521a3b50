/*
 * Marks an ad banner item view and adds nothing to LItemViewHolder.
 */
package com.meldetro.libview

import android.view.View

class LAdBannerViewHolder(v: View) : LItemViewHolder(v) {
}
