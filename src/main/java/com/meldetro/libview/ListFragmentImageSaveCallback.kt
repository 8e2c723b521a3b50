/*
 * Reports the result of copying an image to a user-chosen document: on success the path is scanned
 * so media apps list it, then a toast shows the outcome and the pending URL is cleared.
 */
package com.meldetro.libview

import android.media.MediaScannerConnection
import com.meldetro.base.BaseActivity
import java.io.File

class ListFragmentImageSaveCallback(
    private val uriPath: String,
    private val fragment: ListFragment) : (Boolean) -> Unit {

    override fun invoke(imageSaved: Boolean) {
        val toastMessage: String
        if (imageSaved) {
            // refresh image gallery
            MediaScannerConnection.scanFile(fragment.requireContext(), arrayOf(File(uriPath).toString()), null, null)
            toastMessage = "File Saved"
        } else {
            toastMessage = "ERROR saving file"
        }
        (fragment.activity as BaseActivity).showToast(toastMessage)
        fragment.globalImageUrl = ""
    }
}
