package com.meldetro.libview

import android.media.MediaScannerConnection
import com.meldetro.base.BaseActivity
import java.io.File
import kotlin.jvm.internal.Ref

class ListFragmentImageSaveCallback(
    private val uriPath: String,
    private val fragment: ListFragment,
    private val toastMessage: Ref.ObjectRef<String>) : (Boolean) -> Unit {

    override fun invoke(imageSaved: Boolean) {
        if (imageSaved) {
            // refresh image gallery
            MediaScannerConnection.scanFile(fragment.requireContext(), arrayOf(File(uriPath).toString()), null, null)
            toastMessage.element = "File Saved"
        } else {
            toastMessage.element = "ERROR saving file"
        }
        (fragment.activity as BaseActivity).showToast(toastMessage.element)
        // The pending URL is cleared after success or failure alike.
        fragment.globalImageUrl = ""
    }
}
