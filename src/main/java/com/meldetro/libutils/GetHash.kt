/*
 * Provides a Glide transcoder that turns a decoded GIF back into its raw bytes. Its companion adds
 * an uppercase hexadecimal MD5 digest of a string and a pass-through coroutine launcher.
 */
package com.meldetro.libutils

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.bytes.BytesResource
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder
import com.bumptech.glide.util.ByteBufferUtil
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class GetHash: ResourceTranscoder<GifDrawable, ByteArray> {
    /**
     * Copies the GifDrawable's underlying buffer into a byte array, so the result is the encoded
     * GIF data rather than rendered frames.
     */
    override fun transcode(resource: Resource<GifDrawable>, options: Options): Resource<ByteArray> =
        BytesResource(ByteBufferUtil.toBytes(resource.get().buffer))

    companion object {
        fun md5(text: String): String {
            var digest: MessageDigest? = null
            try {
                digest = MessageDigest.getInstance("MD5")
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            }

            // Kotlin's toByteArray encodes as UTF-8 by default.
            val bytes = text.toByteArray()
            digest?.update(bytes, 0, bytes.size)
            val md5bytes = digest!!.digest()

            var returnVal = ""
            for (i in md5bytes.indices) {
                val b = 0xFF and md5bytes[i].toInt()
                // Pads single-digit bytes with a leading zero so each of the 16 digest bytes gives
                // two characters, making a 32-character result. For example, byte 0x0A becomes
                // "0a", then "0A" after uppercasing.
                if (b <= 0xF)
                    returnVal += "0"

                returnVal += Integer.toHexString(b)
            }
            return returnVal.uppercase()
        }
        fun launch(
            scope: CoroutineScope,
            context: CoroutineContext = EmptyCoroutineContext,
            start: CoroutineStart = CoroutineStart.DEFAULT,
            block: suspend CoroutineScope.() -> Unit
        ): Job {
            // Forwards all arguments unchanged to the scope's launch, so cancellation and error
            // handling follow that scope.
            return scope.launch(context, start, block)
        }
    }
}
