package com.meldetro.caga

import android.view.View

/**
 * Holder for view type 5; the adapter binds its new and fav cards.
 */
class CgHomeViewHolder(view: View) : CagaViewHolder(view)
