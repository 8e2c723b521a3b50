/*
 * Lets Glide write Drawable resources to its disk cache by unwrapping the bitmap and handing it to
 * a BitmapEncoder. That encoder's encode strategy is also reported as this encoder's own.
 */
package com.meldetro.libnotif

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import com.bumptech.glide.load.EncodeStrategy
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceEncoder
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapEncoder
import com.bumptech.glide.load.resource.bitmap.BitmapResource

import java.io.File

class NotifySend(val bitmapPool: BitmapPool, val encoder: BitmapEncoder) : ResourceEncoder<Drawable> {

    override fun encode(resource: Resource<Drawable>, file: File, options: Options): Boolean {
        // Only a BitmapDrawable is accepted; any other Drawable makes this cast throw
        // ClassCastException.
        val bitmap = (resource.get() as BitmapDrawable).bitmap

        // The bitmap is rewrapped with bitmapPool, so the BitmapEncoder does the actual writing.
        return encoder.encode(BitmapResource(bitmap, bitmapPool), file, options)
    }

    override fun getEncodeStrategy(options: Options): EncodeStrategy {
        return encoder.getEncodeStrategy(options)
    }
}
