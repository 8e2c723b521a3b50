/*
 * Exposes static helpers callable from Java: one starts the DBFlow database layer from a Context,
 * the others throw when a condition fails or a value is null.
 */
package com.meldetro.libconn

import android.content.Context
import com.google.android.gms.internal.ads.zzgpc
import com.raizlabs.android.dbflow.config.FlowConfig
import com.raizlabs.android.dbflow.config.FlowManager

class ConnMain : zzgpc {
    companion object {
        @JvmStatic
        fun connInit(context: Context) {
            val configBuilder = FlowConfig.Builder(context)
            val config = FlowConfig(configBuilder)
            // Runs before any DBFlow query or transaction, such as those in CatRepository and
            // AppCatCallback.
            FlowManager.init(config)
        }

        @JvmStatic
        fun checkArgument(arg: String, condition: Boolean) {
            // The arg string becomes the exception message.
            if (!condition) throw IllegalArgumentException(arg)
        }

        @JvmStatic
        fun checkNotNull(value: Any?) {
            if (value == null) {
                throw NullPointerException("Argument must not be null")
            }
        }
    }
}
