/*
 * Marks a pint item view and adds nothing to LItemViewHolder.
 */
package com.meldetro.libview

import android.view.View

class LPintViewHolder(itemView: View) : LItemViewHolder(itemView) {
}
