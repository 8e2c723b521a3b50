/*
 * A separate holder type that adds nothing to its MainViewHolder base.
 */
package com.meldetro.libview

import android.view.View

class DataViewHolder(view: View) : MainViewHolder(view)
