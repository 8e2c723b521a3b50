/*
 * Marks loading rows, which the adapter's bind step skips by type.
 */
package com.meldetro.libview

import android.view.View

class ProgressViewHolder(view: View) : MainViewHolder(view)
