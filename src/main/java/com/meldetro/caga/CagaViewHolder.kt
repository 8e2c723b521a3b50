package com.meldetro.caga

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Common base class for the view holder types used by the adapter.
 */
open class CagaViewHolder(view: View) : RecyclerView.ViewHolder(view)
