/*
 * Serves as the Glide callback for FileHelper.saveLocalPath. It encodes the loaded bitmap and
 * writes it into the document at a content Uri, then reports only success or failure to the
 * wrapped callback.
 */
package com.meldetro.libutils

import android.graphics.Bitmap
import android.net.Uri
import java.io.ByteArrayOutputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class SaveBitmapToUri(private val helper: FileHelper, private val uri: Uri, private val url: String, private val callback: (Boolean) -> Unit) : (Boolean, Bitmap?) -> Unit {
    /**
     * The format is chosen from the source URL, not the target Uri, using the same PNG or JPEG-95
     * rule as saveLocal.
     */
    override fun invoke(success: Boolean, bitmap: Bitmap?) {
        if (success && bitmap != null) {
            try {
                // The document is opened in write mode. If the resolver returns a null descriptor,
                // the elvis branch reports false.
                helper.context.contentResolver.openFileDescriptor(uri, "w")
                    ?.use { descriptor ->
                        val outStream = FileOutputStream(descriptor.fileDescriptor)
                        // The image is compressed into memory first and then written to the
                        // descriptor's stream in a single call.
                        val outStreamArray = ByteArrayOutputStream()
                        if (FileHelper.isPng(url))
                            bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, outStreamArray)
                        else
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, outStreamArray)
                        // use closes the stream and the descriptor also when the write fails.
                        outStream.use { it.write(outStreamArray.toByteArray()) }

                        callback(true)
                    } ?: callback(false)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                callback(false)
            } catch (e: IOException) {
                e.printStackTrace()
                callback(false)
            }
        } else {
            callback(false)
        }
    }
}
