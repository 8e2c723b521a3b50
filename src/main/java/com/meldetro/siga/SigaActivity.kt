/*
 * Main screen of the app: onCreate seeds preferences on first run, counts launches, starts ads and
 * the connection layer, runs a seven-day maintenance step and fetches ad settings asynchronously
 * into preferences. Night mode is applied before super.onCreate, and only then is the layout
 * inflated, with the bottom navigation swapping fragments into the mainfr container. On API 33 and
 * later a delayed dialog may ask for the notification permission. Both result launchers are
 * registered as property initializers, and their callbacks share the prefs object assigned at the
 * top of onCreate.
 */
package com.meldetro.siga

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.fragment.app.Fragment
import com.google.android.gms.ads.MobileAds
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.velrolin.cginterior.R
import com.meldetro.base.BaseActivity
import com.meldetro.libconn.ConnMain
import com.meldetro.libconn.http.SigaApi
import com.meldetro.libconn.model.CatConfig
import com.meldetro.libnotif.ScheduleMain
import com.meldetro.libutils.MigrationHelper
import com.meldetro.libutils.PrefsHelper
import com.meldetro.libutils.StaticLib
import com.meldetro.siga.databinding.ActivitySigaBinding
import com.meldetro.siga.preload.PreloadFragment
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SigaActivity : BaseActivity() {
    lateinit var binding: ActivitySigaBinding

    /**
     * Replaces whatever fragment is in mainfr; a null argument throws at the !! instead of being
     * ignored.
     */
    fun loadFragment(fragment: Fragment?) {
        supportFragmentManager.beginTransaction().replace(R.id.mainfr, fragment!!).commit()
    }

    /**
     * Stays true for 2000 ms after a back press, so a second press inside that window closes the
     * activity.
     */
    var doubleBackToExitPressedOnce = false

    override fun onCreate(savedInstanceState: Bundle?) {
        installSplashScreen()
        // Must run first, since every later step in onCreate and both launcher callbacks read or
        // write through prefs.
        prefs = PrefsHelper(this)

        //Preferencies init
        if (prefs.read(0, "preferences_version") < 1) {
            prefs.write("usercode", generateID3())
            prefs.write("can_show_ads", true)
            prefs.write("date_firstlaunch", System.currentTimeMillis())
            prefs.write("has_click_apprater", false)
            prefs.write(1, "preferences_version")
        }
        // The default is true, so ads are initialized unless the flag was explicitly stored as
        // false.
        if (prefs.prefs.getBoolean("can_show_ads", true)) {
            MobileAds.initialize(this) { }
            MobileAds.setAppVolume(0.2f)
        }

        //Launch count increment
        prefs.write(prefs.read(0, "launch_count") + 1, "launch_count")

        // With the default 0, the first launch stores 1, the next stores 2, and so on.
        ConnMain.connInit(this)

        //Checking last checkpoint older than 7 days
        val checkpointDue = StaticLib.ageHours(prefs.prefs.getLong("last_checkpoint_168_time", 0L)) > 168
        // 168 hours is seven days; the stored time defaults to 0L when no checkpoint exists yet.
        if (checkpointDue) {
            val scheduleMain = ScheduleMain(this)
            scheduleMain.changeSchedule()

            //Reset pages empty
            prefs.write("empty_pages_hot", "0,")
            prefs.write("empty_pages_new", "0,")
            // Restarting the timer here means the block runs at most once per seven days.
            prefs.write("last_checkpoint_168_time", System.currentTimeMillis())
        }

        //AD config check
        val requestCatConfig = SigaApi.createService().getCatConfig(
            Integer.parseInt(getString(R.string.cat_id))
        )
        // Retrofit runs the request in the background and calls back on the main thread. A non-2xx
        // reply has a null body, and a body with success false is also ignored, so the previously
        // stored ad values stay.
        requestCatConfig.enqueue(object : Callback<CatConfig?> {
            override fun onResponse(call: Call<CatConfig?>, response: Response<CatConfig?>) {
                val config = response.body()
                if (config != null && config.success) {
                    prefs.write(config.ad_inline_start, "ad_inline_start")
                    prefs.write(config.ad_inline_step, "ad_inline_step")
                    prefs.write(config.ad_interstitial_minute, "ad_interstitial_minute")
                }
            }

            // On network failure the stored ad settings are left as they were.
            override fun onFailure(call: Call<CatConfig?>, t: Throwable) {
            }
        })

        // MIGRATION STUFF
        MigrationHelper.migratePreferences(this)

        // MODE NIGHT START HANDLING
        if (prefs.prefs.getBoolean("mode_night", true)) {
            // Set before super.onCreate so the activity is created with this mode already applied.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }

        super.onCreate(savedInstanceState)
        binding = ActivitySigaBinding.inflate(layoutInflater)
        val view: View = binding.root
        setContentView(view)
        // Any item other than menu_home loads PreloadFragment; returning true marks the tapped
        // item as selected.
        binding.bottomNav.setOnItemSelectedListener { item ->
            loadFragment(if (item.itemId == R.id.menu_home) HomeFragment() else PreloadFragment())
            true
        }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // A second press while the flag is still set calls finish().
                if (doubleBackToExitPressedOnce) {
                    finish()
                }
                doubleBackToExitPressedOnce = true

                val snackbar = Snackbar.make(
                    binding.mainfr, R.string.doubleback_message, Snackbar.LENGTH_LONG
                )
                snackbar.setAnchorView(binding.bottomNav)
                snackbar.show()

                // Clears the flag 2000 ms later, so presses further apart than that only show the
                // snackbar again.
                Handler(Looper.getMainLooper()).postDelayed({
                    doubleBackToExitPressedOnce = false
                }, 2000)
            }
        })
        // Setting the selected item fires the listener above, which loads HomeFragment into mainfr
        // on startup.
        binding.bottomNav.selectedItemId = R.id.menu_home

        prefs.write("last_launch_time", System.currentTimeMillis())

        //NOTIFICATION PERMISSION ASK
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            Log.w("VKDEBUG - showDialogPermission", "STARTED")
            // The value 0 means the user has not yet answered the system prompt, since the
            // permission launcher writes 1 or 2. The dialog also needs at least 168 hours since
            // the last "not now" tap.
            if (prefs.read(0, "notif_permission_enabled") == 0 &&
                StaticLib.ageHours(
                    prefs.prefs.getLong("notif_permission_last", 0)
                ) >= 168
            ) {
                Log.w(
                    "VKDEBUG - showDialogPermission",
                    StaticLib.ageHours(
                        prefs.prefs.getLong("notif_permission_last", 0)
                    ).toString()
                )
                val handler = Handler(Looper.getMainLooper())
                // The dialog shows 2000 ms after onCreate, on the main thread, unless the activity
                // is gone by then.
                handler.postDelayed(Runnable {
                    if (isFinishing || isDestroyed) return@Runnable
                    // "Not now" stores the current time, which restarts the seven-day wait.
                    // "Enable" opens the system permission prompt. The dialog window is pinned to
                    // the bottom of the screen.
                    MaterialAlertDialogBuilder(this)
                        .setTitle(
                            getString(
                                R.string.dialog_notify_title,
                                getString(R.string.app_name)
                            )
                        )
                        .setMessage(getString(R.string.dialog_notify_message))
                        .setNeutralButton(
                            getString(R.string.raw_notnow)
                        ) { dialog: DialogInterface?, which: Int ->
                            prefs.write(
                                "notif_permission_last",
                                System.currentTimeMillis()
                            )
                        }
                        .setPositiveButton(getString(R.string.raw_enable)) { dialog: DialogInterface?, which: Int ->
                            permissionPostLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                        }.show().window?.setGravity(Gravity.BOTTOM)
                }, 2000) //2000 is the delayed time in milliseconds.
            }
        }
    }

    /**
     * The contents of the result are ignored; only the need_reload preference decides whether the
     * activity restarts.
     */
    var settingLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult? ->
            if (prefs.prefs.getBoolean("need_reload", false)) {
                //Activity restart
                // Restarts with the same intent so the reloaded settings take effect.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                finish() //finish current activity

                startActivity(intent)
            }
        }
    /**
     * Granted stores 1 and denied stores 2, and either nonzero value stops the notification dialog
     * in onCreate from being shown again.
     */
    val permissionPostLauncher: ActivityResultLauncher<String?> =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted: Boolean ->
            if (isGranted) {
                prefs.write(1, "notif_permission_enabled")
            } else {
                prefs.write(2, "notif_permission_enabled")
            }
        }
}
