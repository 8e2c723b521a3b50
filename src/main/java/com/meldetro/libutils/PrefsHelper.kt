/*
 * Wraps the "siga" shared preferences with typed read and write overloads and derives a lasting
 * user code. Each write applies a single key, so later reads see it at once.
 */
package com.meldetro.libutils

import android.content.Context
import android.content.SharedPreferences
import java.util.Random

class PrefsHelper(c: Context) {

  val context = c
  var prefs: SharedPreferences = c.getSharedPreferences("siga", Context.MODE_PRIVATE)

  /**
   * Falls back from "usercode" to the legacy "DeviceID" key, then to an MD5 of a random long.
   * Whichever value it finds is stored, so later calls return the same code.
   */
  fun getUsercode(): String {
    var usercode = read("usercode", "")
    if (usercode=="") { //Old versions: the "DeviceID" key
      usercode = read("DeviceID", "")
      write("usercode", usercode)
    }
    if (usercode=="") {
      usercode = GetHash.md5(Random().nextLong().toString())
      write("usercode", usercode)
    }
    return usercode
  }

  fun read (key: String, defaultValue: String): String{
    return prefs.getString(key, defaultValue)!!
  }

  fun write (key: String, value: String){
    val editor = prefs.edit()
    editor.putString(key, value)
    editor.apply()
  }

  fun read (key: String, defaultValue: Boolean): Boolean{
    return prefs.getBoolean(key, defaultValue)
  }

  /**
   * The Int overloads put the value before the key, so callers must pass arguments in that order.
   */
  fun read (defaultValue: Int, key: String): Int{
    return prefs.getInt(key, defaultValue)
  }

  fun write (key: String, value: Boolean){
    val editor = prefs.edit()
    editor.putBoolean(key, value)
    editor.apply()
  }

  fun write (value: Int, key: String){
    val editor = prefs.edit()
    editor.putInt(key, value)
    editor.apply()
  }

  fun write (key: String, value: Long){
    val editor = prefs.edit()
    editor.putLong(key, value)
    editor.apply()
  }

}
