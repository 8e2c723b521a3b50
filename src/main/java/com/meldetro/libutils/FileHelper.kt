/*
 * Loads remote images as bitmaps through Glide. It can save them to app storage, write them to a
 * caller-supplied document Uri, or set them as the device wallpaper. Each of these operations goes
 * through glideExport, so results arrive through callbacks after Glide finishes loading rather
 * than as return values. The companion helpers derive a local file name, the image format and the
 * MIME type from the text after the last slash and dot of a URL.
 */
package com.meldetro.libutils

import android.Manifest
import android.annotation.SuppressLint
import android.app.WallpaperManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.ThumbnailUtils
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale

class FileHelper(val context: Context) {
    /**
     * Calls function with (true, bitmap) when Glide delivers the image and (false, null) when
     * loading fails. Clearing the target does nothing.
     */
    fun glideExport(url: String, function: (Boolean, Bitmap?) -> Unit) {
        Glide.with(context)
            .asBitmap()
            .load(url)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    function(true, resource)
                }

                override fun onLoadCleared(placeholder: Drawable?) {}
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    function(false, null)
                }
            })
    }

    /**
     * Writes the image at url into the document at uri; callback gets whether it was written.
     */
    fun saveLocalPath(url: String, uri: Uri, callback: (Boolean) -> Unit) {
        // The SaveBitmapToUri object itself serves as the Glide callback, so all writing and
        // reporting happens there.
        glideExport(url, SaveBitmapToUri(this, uri, url, callback))
    }

    fun saveLocal(url: String, function: (Boolean, File?) -> Unit) {
        // The file sits in the app's private files directory under a shortened name. Two URLs
        // sharing the same first ten name characters and extension map to the same file, and the
        // later one overwrites it.
        val file = File(context.filesDir, getShortFileName(url))

        glideExport(url) { success, bitmap ->
            if (success && bitmap != null) {
                try {
                    val outStream = FileOutputStream(file)
                    // PNG URLs are saved lossless, and every other extension is saved as JPEG at
                    // quality 95.
                    if (isPng(url))
                        bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, outStream)
                    else
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, outStream)
                    outStream.close()

                    function(true, file)
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                    function(false, null)
                } catch (e: IOException) {
                    e.printStackTrace()
                    function(false, null)
                }
            } else {
                function(false, null)
            }
        }
    }

    @SuppressLint("MissingPermission")
    fun setWallpaper(imageUrl: String, wallpaperMode: Int, function: (Boolean, String) -> Unit) {
        // Without SET_WALLPAPER the callback gets false at once and no image is loaded.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.SET_WALLPAPER) != PackageManager.PERMISSION_GRANTED) {
            function(false, "Permission is not granted.")
            return
        }

        val wallpaperManager = WallpaperManager.getInstance(context)

        glideExport(imageUrl) { success, bitmap ->
            if (success && bitmap != null) {
                // The target aspect ratio is screen width times 1.2 over screen height, e.g. a
                // 1080x1920 screen gives 0.675.
                val screenRatio =
                    Resources.getSystem().displayMetrics.widthPixels * 1.2f /
                            Resources.getSystem().displayMetrics.heightPixels
                var maxX = bitmap.width
                var maxY = bitmap.height
                // Trims whichever side is too long for that ratio. A 2000x2000 bitmap has ratio
                // 1.0 > 0.675, so maxX becomes 1350 and maxY stays 2000.
                if (maxX / maxY.toFloat() > screenRatio)
                    maxX = (maxY * screenRatio).toInt()
                else
                    maxY = (maxX / screenRatio).toInt()

                // extractThumbnail scales and center-crops the bitmap to exactly maxX by maxY.
                val bitmapWallpaper = ThumbnailUtils.extractThumbnail(bitmap, maxX, maxY)

                try {
                    // The mode is matched against the companion constants. BOTH writes the same
                    // bitmap twice, once per flag.
                    when (wallpaperMode) {
                        HOME_SCREEN -> {
                            wallpaperManager.setBitmap(bitmapWallpaper, null, true, WallpaperManager.FLAG_SYSTEM)
                            function(true, "Set wallpaper as Home Screen")
                        }
                        LOCK_SCREEN -> {
                            wallpaperManager.setBitmap(bitmapWallpaper, null, true, WallpaperManager.FLAG_LOCK)
                            function(true, "Set wallpaper as Lock Screen")
                        }
                        BOTH -> {
                            wallpaperManager.setBitmap(bitmapWallpaper, null, true, WallpaperManager.FLAG_SYSTEM)
                            wallpaperManager.setBitmap(bitmapWallpaper, null, true, WallpaperManager.FLAG_LOCK)
                            function(true, "Set wallpaper as Home Screen and Lock Screen")
                        }
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    function(false, "Error, Failed to set wallpaper: IOException")
                }
            } else {
                function(false, "Error, Failed to set wallpaper. Mode: $wallpaperMode")
            }
        }
    }

    companion object {
        const val HOME_SCREEN = 0
        const val LOCK_SCREEN = 1
        const val BOTH = 2

        fun isPng(filePath: String): Boolean {
            // Only the text after the last dot counts, compared in lowercase. A name without a dot
            // yields an empty extension.
            val fExt = filePath.lowercase(Locale.getDefault()).substringAfterLast('.', "")
            return fExt == "png";
        }

        fun getShortFileName(filePath: String): String {
            // Joins the first ten characters of the last path segment, a dot and the lowercase
            // extension. The ten characters may already include the extension, so "a/photo.jpg"
            // becomes "photo.jpg.jpg" while "a/abcdefghijklm.PNG" becomes "abcdefghij.png". A path
            // with no slash gives an empty name part, e.g. "x.png" becomes ".png".
            return "${filePath.substringAfterLast('/', "").run {
                substring(0, if (length >= 10)
                    10
                else
                    length)
            }}.${filePath.substringAfterLast('/').lowercase(Locale.getDefault()).substringAfterLast('.', "")}"
        }

        fun getFileMime(filePath: String): String {
            // Throws NullPointerException when MimeTypeMap knows no type for the extension,
            // including an empty one.
            return MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(filePath.lowercase(Locale.getDefault()).substringAfterLast('.', ""))!!
        }
    }
}
