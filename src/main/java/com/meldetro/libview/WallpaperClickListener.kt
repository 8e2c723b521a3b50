/*
 * Passes the index chosen in the dialog to the file helper's wallpaper call for the activity's
 * current pint, then shows the returned message in a toast.
 */
package com.meldetro.libview

import android.content.DialogInterface
import android.widget.Toast

class WallpaperClickListener(private val activity: SwipeActivity) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        activity.fileHelper.setWallpaper( activity.pint.image_url, which) { result, string ->
            Toast.makeText(activity, string, Toast.LENGTH_SHORT).show()
        }
    }

}
