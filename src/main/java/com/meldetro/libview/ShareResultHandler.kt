/*
 * Serves as the completion callback for a local save. When the save succeeded and a file was
 * returned, it wraps the file in a content URI and opens a share chooser through the activity's
 * launcher. Otherwise it does nothing.
 */
package com.meldetro.libview

import android.content.ClipData
import android.content.Intent
import android.util.Log
import androidx.core.content.FileProvider
import com.meldetro.libutils.FileHelper
import java.io.File

class ShareResultHandler(private val activity: SwipeActivity) : (Boolean, File?) -> Unit {
    override fun invoke(isProcessSuccess: Boolean, file: File?) {
        if (isProcessSuccess && file != null) {
            Log.d("File Created: ", file.path)
            val authority = activity.packageName + ".provider"
            val uri = FileProvider.getUriForFile(activity, authority, file)

            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                clipData = ClipData.newRawUri("", uri)
                flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                putExtra(Intent.EXTRA_STREAM, uri)
                // The MIME type comes from the current pint's image URL, not from the saved file's
                // name.
                type = FileHelper.getFileMime(activity.pint.image_url)
            }
            activity.mediaShareLauncher.launch(Intent.createChooser(shareIntent, "Share via"))
        }
    }
}
