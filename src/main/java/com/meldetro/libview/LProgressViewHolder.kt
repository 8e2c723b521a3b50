/*
 * Marks a progress item view and adds nothing to LItemViewHolder.
 */
package com.meldetro.libview

import android.view.View

class LProgressViewHolder(itemView: View) : LItemViewHolder(itemView) {
}
