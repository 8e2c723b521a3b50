/*
 * Shows the category list as the start screen and first does launch bookkeeping in prefs before
 * super.onCreate: first-run defaults, launch count, a weekly schedule reset, migration and night
 * mode. Rows come from the CatRepository cache, or from a network request when the cache is empty
 * or over 24 hours old. A refresh runs requestCatList, whose CatPageCallback re-reads the cache
 * through CatListCallback, which calls processCatsData. Taps go through catClicked, which opens
 * CgCatActivity, and on API 33 and later a delayed dialog may ask for notification permission.
 */
package com.meldetro.caga

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.google.android.gms.ads.MobileAds
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.velrolin.cginterior.R
import com.meldetro.base.BaseActivity
import com.meldetro.libconn.ConnMain
import com.meldetro.libconn.database.CatRepository
import com.meldetro.libconn.model.Cat
import com.meldetro.libconn.utils.DiffUtilCat
import com.meldetro.libnotif.ScheduleMain
import com.meldetro.libutils.MigrationHelper
import com.meldetro.libutils.PrefsHelper
import com.meldetro.libutils.StaticLib
import com.meldetro.siga.databinding.ActivityCagaBinding

open class CagaActivity : BaseActivity() {
    lateinit var binding: ActivityCagaBinding
    lateinit var adapter: CagaActivityAdapter
    lateinit var repo: CatRepository

    /**
     * Read lazily because the intent is only available once the activity is running; first access
     * is in onCreate.
     */
    private val isCalledFromNotif: Boolean by lazy {
        intent.getBooleanExtra("notification_open_new", false)
    }
    /**
     * Set by the first back press and cleared 2000 ms later; a back press while it is true
     * finishes the activity.
     */
    private var doubleBackToExitPressedOnce = false
    /**
     * Registered during construction because result launchers must be registered before the
     * activity reaches STARTED; catClicked launches through it.
     */
    internal var catLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
    }
    /**
     * Stores 1 for granted and 2 for denied under notif_permission_enabled; the reminder dialog in
     * onCreate only appears while the stored value is still 0.
     */
    private val permissionPostLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted ->
            if (isGranted) {
                prefs.write(1, "notif_permission_enabled")
            } else {
                prefs.write(2, "notif_permission_enabled")
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        installSplashScreen()
        prefs = PrefsHelper(this)

        val appId = getString(R.string.app_id).toInt()
        repo = CatRepository(appId)
        // Initial Setup
        if (prefs.read(0, "preferences_version") < 1) {
            // Generate User Code
            prefs.write("usercode", generateID3())

            // Initialize ad consent preference
            prefs.write("can_show_ads", true)

            // Initialize First Launch Time
            prefs.write("date_firstlaunch", System.currentTimeMillis())

            // Initialize Apprater click status
            prefs.write("has_click_apprater", false)

            // Update Preference Version
            prefs.write(1, "preferences_version")
        }

        // The ads SDK is initialized only when can_show_ads is true, which first-run setup stores
        // and which also defaults to true when missing.
        if (prefs.prefs.getBoolean("can_show_ads", true)) {
            MobileAds.initialize(this) {}
        }

        // Overall Fired Launch Count
        prefs.write(prefs.read(0, "launch_count") + 1, "launch_count")

        // Initialize Connection Main
        ConnMain.connInit(this)

        // Weekly: change the schedule and reset loaded pages data
        if (StaticLib.ageHours(prefs.prefs.getLong("last_checkpoint_168_time", 0L)) > 168) {
            // Runs when the stored checkpoint (0 if never stored) is more than 168 hours old; both
            // empty-page lists are reset to "0," and the checkpoint moves to now.
            ScheduleMain(this).changeSchedule()
            prefs.write("empty_pages_hot", "0,")
            prefs.write("empty_pages_new", "0,")
            prefs.write("last_checkpoint_168_time", System.currentTimeMillis())
        }

        // Migrate old preferences
        MigrationHelper.migratePreferences(this)

        // Dark Mode
        if (prefs.prefs.getBoolean("mode_night", true)) {
            // Night mode is set before super.onCreate so the activity is created in the chosen
            // mode; mode_night defaults to true, so dark is used until the pref is written false.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }
        super.onCreate(savedInstanceState)

        binding = ActivityCagaBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val glide = Glide.with(this)
        // the action on RecyclerView item
        adapter = CagaActivityAdapter(glide) { sort: String, id: Int ->
            catClicked(id, sort)
        }

        binding.cgCatList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        binding.cgCatList.adapter = adapter

        binding.swipeRefresh.setOnRefreshListener {
            requestCatList()
        }

        // Fetch cat list cache
        val cacheAgeHour = StaticLib.ageHours(prefs.prefs.getLong("last_app_cat_request_time", 0L))
        // cacheAgeHour is taken before the cache query. Showing cached rows leaves
        // last_app_cat_request_time unchanged, and only CatListCallback writes it, so a
        // 20-hour-old cache is shown now and refetched on a launch past the 24-hour mark.
        repo.selectCatsBySort { catList ->
            if (catList.isEmpty() or (cacheAgeHour > 24)) {
                requestCatList()
            } else {
                processCatsData(catList)
            }
        }

        prefs.write("last_launch_time", System.currentTimeMillis())

        // The notification launch opens the "new" list on top of this screen, once: a recreated
        // activity has saved state. The position argument is unused for "new".
        if (isCalledFromNotif && savedInstanceState == null) {
            catClicked(0, "new")
        }

        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // The first press shows the snackbar and arms the flag; a second press within
                    // 2000 ms finds it true and calls finish().
                    if (doubleBackToExitPressedOnce) {
                        finish()
                    }
                    doubleBackToExitPressedOnce = true
                    Snackbar.make(binding.cgRoot, R.string.doubleback_message, Snackbar.LENGTH_LONG).show()
                    Handler(Looper.getMainLooper()).postDelayed(
                        { doubleBackToExitPressedOnce = false },
                        2000
                    )
                }
            }
        )

        // For Notification Reminder
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            // SDK_INT above S_V2 means API 33 or later, where POST_NOTIFICATIONS is a runtime
            // permission.
            Log.w("VKDEBUG - NOTIF_PERMISSION_STATUS", prefs.read(0, "notif_permission_enabled").toString())
            if (prefs.read(0, "notif_permission_enabled") == 0 &&
                StaticLib.ageHours(prefs.prefs.getLong("notif_permission_last", 0L)) >= 168
            ) {
                val handler = Handler(Looper.getMainLooper())
                // Shown 1000 ms after onCreate unless the activity is gone by then. "Not now"
                // restarts the 168-hour wait, and "Enable" stores the permission result through
                // permissionPostLauncher.
                handler.postDelayed({
                    if (isFinishing || isDestroyed) return@postDelayed
                    MaterialAlertDialogBuilder(this)
                        .setTitle(
                            getString(
                                R.string.dialog_notify_title,
                                getString(R.string.app_name)
                            )
                        )
                        .setMessage(getString(R.string.dialog_notify_message))
                        .setNeutralButton(getString(R.string.raw_notnow)) { _, _ ->
                            prefs.write(
                                "notif_permission_last",
                                System.currentTimeMillis()
                            )
                        }
                        .setPositiveButton(getString(R.string.raw_enable)) { _, _ ->
                            permissionPostLauncher.launch(
                                Manifest.permission.POST_NOTIFICATIONS
                            )
                        }
                        .show().window?.setGravity(Gravity.BOTTOM)
                }, 1000)
            }
        }
    }

    /**
     * pos is used only in the hot case, as an index into adapter.cats, whose index 0 is the item
     * processCatsData inserts; a position with no cat returns without launching. new and fav pass
     * cat_id 0.
     */
    internal fun catClicked(pos: Int, sort: String) {
        Log.d("catClicked", "$sort, $pos")
        val intent = Intent(this, CgCatActivity::class.java)
        if (sort == "new") {
            intent.putExtra("title", "New")
            intent.putExtra("sort", "new")
            intent.putExtra("cat_id", 0)
        } else if (sort == "fav") {
            intent.putExtra("title", "Favorite")
            intent.putExtra("sort", "fav")
            intent.putExtra("cat_id", 0)
        } else {
            val clickedCat = adapter.cats.getOrNull(pos) ?: return
            intent.putExtra("title", clickedCat.title)
            intent.putExtra("sort", "hot")
            intent.putExtra("cat_id", clickedCat.id)
        }
        catLauncher.launch(intent)
    }

    internal fun processCatsData(list: MutableList<Cat>) {
        // Inserts a Cat with view_type 5 at index 0 of the passed list itself, on both the cache
        // and the network path, so the adapter list is one longer than the rows loaded.
        list.add(0, Cat().apply { view_type = 5 })
        val diffCallback = DiffUtilCat(list, adapter.cats)
        // calculateDiff runs synchronously here, and the changes are dispatched to the adapter
        // before adapter.cats is replaced with the new list.
        val diffResult = DiffUtil.calculateDiff(diffCallback)
        diffResult.dispatchUpdatesTo(adapter)
        adapter.cats = list

        binding.swipeRefresh.isRefreshing = false
    }

    internal fun requestCatList() {
        binding.swipeRefresh.isRefreshing = true
        // The request is posted to the list view's queue, so it runs on the main thread after the
        // current work, and its result goes to CatPageCallback.
        binding.cgCatList.post {
            repo.requestCats(CatPageCallback(this))
        }
    }
}
