/*
 * Moves one-time settings from the older "apprater" and "profile" preference files into the "siga"
 * file. A "preferences_version" integer guards the copy, so it runs only while that version is
 * below 1. The class also acts as a transcoder that returns its input resource unchanged, and the
 * companion exposes a shared instance of it.
 */
package com.meldetro.libutils

import android.content.Context
import android.provider.Settings
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder
import com.google.android.gms.ads.internal.util.zzbt
import com.google.android.gms.internal.ads.zzgoz
import com.google.android.gms.internal.measurement.zzly
import com.google.android.gms.internal.measurement.zzlz
import java.util.Random

class MigrationHelper : ResourceTranscoder<Any, Any>, zzbt, zzgoz {

  // Passes the resource through unchanged
  override fun transcode(toTranscode: Resource<Any>, options: Options): Resource<Any> {
    return toTranscode
  }

  companion object {
    val UNIT_TRANSCODER = MigrationHelper()
    val zlyInstance = zzly()
    val zlzInstance = zzlz()

    /**
     * Calling this again after a successful run does nothing, because version 1 is written in the
     * same apply as the migrated keys.
     */
    fun migratePreferences(context: Context) {
      val sigaPrefs = context.getSharedPreferences("siga", Context.MODE_PRIVATE)
      val editor = sigaPrefs.edit()

      val prefsVersion = sigaPrefs.getInt("preferences_version", 0)
      if (prefsVersion < 1) { //Preferences migration (from old apprater and profile preferences)
        val apprater = context.getSharedPreferences("apprater", Context.MODE_PRIVATE)
        val profile = context.getSharedPreferences("profile", Context.MODE_PRIVATE)
        editor.putBoolean("has_click_apprater", apprater.getBoolean("dontshowagain", false))
        // The old launch count was stored as a Long, so it is read that way and narrowed to Int.
        editor.putInt("launch_count", apprater.getLong("launch_count", 1).toInt())
        editor.putLong("date_firstlaunch", apprater.getLong("date_firstlaunch", System.currentTimeMillis()))
        editor.putLong("date_rewarded", profile.getLong("date_rewarded4", StaticLib.threeDaysAgo))
        val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        // If ANDROID_ID is null, a random long is hashed instead, so a user code is still
        // produced.
        val usercode = GetHash.md5(deviceId ?: Random().nextLong().toString())
        // An existing "DeviceID" value takes priority over the freshly derived hash.
        editor.putString("usercode", sigaPrefs.getString("DeviceID", usercode)) //"usercode" replaces "DeviceID"
        editor.putBoolean("can_show_ads", true)
        editor.putInt("preferences_version", 1)
        editor.apply()
      }
    }
  }
}
