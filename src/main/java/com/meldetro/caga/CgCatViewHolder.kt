package com.meldetro.caga

import android.view.View

/**
 * Holder for category rows; the adapter sets its title, image and click.
 */
class CgCatViewHolder(view: View) : CagaViewHolder(view)
