package com.meldetro.base

import android.provider.Settings
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.meldetro.libutils.GetHash
import com.meldetro.libutils.PrefsHelper
import java.util.UUID

open class BaseActivity : AppCompatActivity() {

    /**
     * Subclasses must assign this, as in onCreate; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var prefs: PrefsHelper

    /**
     * Returns the MD5 hash of the device's ANDROID_ID, or of a random UUID if none is available
     */
    fun generateID3(): String {
        // A null ANDROID_ID gives a new random ID on each call, so the result is then not stable.
        return GetHash.md5(
            Settings.Secure.getString(
                this.contentResolver,
                Settings.Secure.ANDROID_ID
            ) ?: UUID.randomUUID().toString()
        )
    }

    fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

}
