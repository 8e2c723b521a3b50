/*
 * Shows a swipeable pager of pints that are loaded page by page from a repository. Paging state
 * and the last position are restored from preferences and saved back on back-press. Each page
 * change goes through processPint, which sets the current pint that the rating buttons, the menu
 * actions, ShareResultHandler and WallpaperClickListener read. When the user nears the end of the
 * loaded list, another page is fetched and diffed into the adapter. Share and save-as results can
 * trigger an interstitial through afterPopup, which is gated by a minimum interval kept in
 * preferences.
 */
package com.meldetro.libview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.view.SupportMenuInflater
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.raizlabs.android.dbflow.structure.AsyncModel
import com.velrolin.cginterior.R
import com.meldetro.base.BaseActivity
import com.meldetro.libconn.ConnMain
import com.meldetro.libconn.database.PintRepository
import com.meldetro.libconn.model.Pint
import com.meldetro.libconn.utils.DiffUtilPint
import com.meldetro.libutils.FileHelper
import com.meldetro.libutils.PrefsHelper
import com.meldetro.siga.databinding.ActivityVgridSwipeBinding
import java.io.File
import java.text.NumberFormat

class SwipeActivity : BaseActivity() {


    /**
     * Read lazily from the launching intent, where a missing extra becomes an empty string. It is
     * appended to the server_max_page preference key, so each category and sort pair keeps its own
     * maximum page.
     */
    private val sort by lazy { intent.getStringExtra("sort") ?: "" }
    /**
     * Defaults to 0 when the extra is missing, and is part of the same server_max_page key.
     */
    private val catId by lazy { intent.getIntExtra("cat_id", 0) }
    private lateinit var repo: PintRepository
    /**
     * Set only by processPint, so it stays uninitialized until a valid position is processed; this
     * is why several handlers check isInitialized before reading it.
     */
    lateinit var pint: Pint
    /**
     * Counts save-as menu clicks and is loaded from and saved back to menu_click_count.
     * checkMenuVisibility uses it to decide whether the app-rating item is shown.
     */
    private var popupCount: Int = 0
    /**
     * Holds the index last passed to processPint and is saved as adapter_position, so the pager
     * reopens there.
     */
    var position: Int = 1
    private lateinit var adapter: SwipeActivityAdapter
    /**
     * Once true, the app-rating item stays hidden whatever popupCount is.
     */
    private var hasClickApprater = false

    lateinit var fileHelper: FileHelper
    private lateinit var popup: PopupMenu
    private var enableTitle = false
    private var adView: AdView? = null
    private var mInterstitialAd: InterstitialAd? = null
    /**
     * Set once in onCreate when the interval has passed, and cleared by afterPopup after it shows
     * an ad, so one instance shows at most one interstitial.
     */
    private var canInterstitial = false

    private lateinit var binding: ActivityVgridSwipeBinding

    /**
     * Only a RESULT_OK return from the chooser leads to afterPopup.
     */
    val mediaShareLauncher = registerForActivityResult(StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            afterPopup()
        }
    }

    /**
     * Receives the location the user picked for save-as. Each missing piece (data, URI, path or
     * current pint) stops the flow with its own toast before anything is written.
     */
    val mediaSaveLauncher = registerForActivityResult(StartActivityForResult()) { result ->

        val data = result.data
        if ( result.resultCode == Activity.RESULT_OK ) {
            val destinationUri = data?.data
            val path = destinationUri?.path
            if (data == null){
                Toast.makeText(this, "ERROR, data not found." , Toast.LENGTH_SHORT).show()
            } else if (destinationUri == null){
                Toast.makeText(this, "ERROR, URI not found." , Toast.LENGTH_SHORT).show()
            } else if (path == null){
                Toast.makeText(this, "ERROR, path not found." , Toast.LENGTH_SHORT).show()
            } else if (!::pint.isInitialized){
                Toast.makeText(this, "ERROR, activity not found." , Toast.LENGTH_SHORT).show()
            } else {
                Log.d("File Created: ", path)
                // The image is written to the chosen URI. afterPopup runs once saveLocalPath
                // returns, whatever the callback later reports.
                fileHelper.saveLocalPath(pint.image_url, destinationUri) { result->
                    if (result) {
                        // The media scan is given the path part of the returned URI, and runs only
                        // when the save reports success.
                        val file = File(path)
                        MediaScannerConnection.scanFile(
                                this,
                                arrayOf(file.toString()),
                                null,
                                null
                        )
                        Toast.makeText(this, "File Saved", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(this, "ERROR saving: " + path, Toast.LENGTH_SHORT).show()
                    }
                }
                afterPopup()
            }
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {

        // The night mode is chosen before super.onCreate. It is on unless mode_night was stored as
        // false.
        ConnMain.connInit(this)
        prefs = PrefsHelper(this)

        if (prefs.prefs.getBoolean("mode_night", true)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }

        super.onCreate(savedInstanceState)
        // The layout is inflated with a null parent and bound, and its root becomes the content
        // view.
        binding = ActivityVgridSwipeBinding.bind(layoutInflater.inflate(R.layout.activity_vgrid_swipe, null, false)).apply {
            setContentView(root)
        }

        // The app_id string resource must parse as an integer, or toInt throws here.
        repo = PintRepository(getString(R.string.app_id).toInt(), catId, sort).apply {
            usercode = prefs.getUsercode()
            localLimit = 90
            localPrevTreshold = 30
            hideViewed = prefs.prefs.getBoolean("hide_viewed", false)
            hideDownvoted = prefs.prefs.getBoolean("hide_downvoted", true)
            // local_curr_page and server_curr_page are keyed without category or sort, unlike
            // server_max_page, so every category and sort shares them.
            localCurrPage = prefs.read(0,"local_curr_page")
            serverCurrPage = prefs.read(0, "server_curr_page")
            serverMaxPage = prefs.read(0, "server_max_page$catId$sort")
            // Defaults to true, so the server is tried when nothing is saved.
            serverHasNext = prefs.prefs.getBoolean("server_has_next", true)
        }

        val requestManager = Glide.with(this)
        adapter = SwipeActivityAdapter(requestManager)
        binding.rvGallery.adapter = adapter
        // Held in a public field so WallpaperClickListener can reach it through the activity.
        fileHelper = FileHelper(this)

        // The title view is shown, and processPint sets titles, only when enable_title is exactly
        // "1".
        if (getString(R.string.enable_title) == "1") {
            enableTitle = true
            binding.txTitle.visibility = View.VISIBLE
        }

        // These two values must be loaded before the menu is built, because checkMenuVisibility
        // reads them.
        popupCount = prefs.read(0, "menu_click_count")
        hasClickApprater = prefs.prefs.getBoolean("has_click_apprater", false)

        // LOAD -----------------------------------------------------------------------------------

        repo.selectPintsByPage(repo.localCurrPage) { pintsPage ->

            val newPints = pintsPage.pints
            // Updates are dispatched to the adapter before its list is reassigned. The same
            // diff-then-assign order is used for later pages.
            DiffUtil.calculateDiff(DiffUtilPint(newPints, adapter.pints)).dispatchUpdatesTo(adapter)
            adapter.pints = newPints

            // If the saved position is outside the loaded list, processPint returns false and no
            // page callback is registered. For example, with 90 pints and a saved position of 95,
            // a toast reports the index error and later swipes never call processPint.
            position = prefs.read(0, "adapter_position")
            if (processPint(position)) {
                // false jumps to the restored page without the scroll animation.
                binding.rvGallery.setCurrentItem(position, false)

                binding.rvGallery.offscreenPageLimit = 1
                val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
                    override fun onPageSelected(position: Int) {
                        // Stops here for an out-of-range index, so no prefetch is attempted.
                        if (!processPint(position)) return
                        // Prefetch trigger: with 90 pints loaded, selecting index 88 or 89
                        // (greater than 87) requests the next page while serverHasNext is true.
                        if (position > adapter.pints.size - 3) {
                            if (repo.serverHasNext)
                                // On success the returned list replaces the adapter's whole list.
                                // A failure only shows its message.
                                repo.nextPageLoop {
                                    if ( it.success ) {
                                        val newPints = it.pints
                                        DiffUtil.calculateDiff(DiffUtilPint(newPints, adapter.pints)).dispatchUpdatesTo(adapter)
                                        adapter.pints = newPints
                                    } else Toast.makeText(this@SwipeActivity, it.message, Toast.LENGTH_SHORT).show()
                                }
                        }
                    }
                }
                binding.rvGallery.registerOnPageChangeCallback(pageChangeCallback)
            }

            // MENU ---------------------------------------------------------------------------------

            popup = PopupMenu(this, binding.icMenu)
            popup.apply {
                // Items are inflated into the popup's menu, and their visibility is set once from
                // the counts loaded earlier. It is not checked again when popupCount changes
                // later.
                val popUpInflater = SupportMenuInflater(this@SwipeActivity)
                popUpInflater.inflate(R.menu.menu_gallery_activity, menu)
                checkMenuVisibility()
                setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        R.id.item_apprater -> {
                            // The click is stored first, so the item is hidden on later launches
                            // even if no store can be opened.
                            prefs.write("has_click_apprater", true)
                            val appPackageName = packageName
                            try {
                                // The market scheme is tried first, and the web store page is used
                                // when no activity handles it.
                                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
                            } catch (anfe: android.content.ActivityNotFoundException) {
                                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
                            }
                        }
                        R.id.item_email -> {
                            val email = getString(R.string.app_email)
                            val subject = getString(R.string.app_email_subject)
                            // The email intent starts a new, cleared task. Any failure to start it
                            // becomes a toast with the exception text.
                            val flags: Int = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            val emailintent = Intent(
                                    Intent.ACTION_SENDTO, Uri.fromParts(
                                    "mailto", email, null
                            )
                            )
                            emailintent.addFlags(flags)
                            emailintent.putExtra(Intent.EXTRA_SUBJECT, subject)
                            try {
                                startActivity(emailintent)
                            } catch (e: Exception) {
                                Toast.makeText(this@SwipeActivity, "Email app not found. " + e, Toast.LENGTH_SHORT).show()
                            }
                        }
                        R.id.item_share -> {
                            val shareResult = ShareResultHandler(this@SwipeActivity)
                            // pint is initialized here because the icon handler shows the menu
                            // only after that check. ShareResultHandler shares the file once the
                            // copy reports success.
                            fileHelper.saveLocal(pint.image_url, shareResult)
                        }
                        R.id.item_wallpaper -> {
                            val builder = AlertDialog.Builder(this@SwipeActivity)
                            builder.setTitle("Choose Where To Use Wallpaper")
                                    .setItems(R.array.bs_titles, WallpaperClickListener(this@SwipeActivity))
                                    .create().show()
                        }
                        R.id.item_download -> {
                            // This branch returns true, while the other branches fall through to
                            // false below.
                            Toast.makeText(this@SwipeActivity, "Feature developing.", Toast.LENGTH_SHORT).show()
                            return@setOnMenuItemClickListener true
                        }
                        R.id.item_download2 -> {
                            // Every save-as click is counted before the pint check. The count is
                            // written to preferences at once and mirrored into popupCount.
                            val count = prefs.read(0, "menu_click_count")
                            prefs.write(count + 1, "menu_click_count")
                            popupCount = count + 1

                            if (!this@SwipeActivity::pint.isInitialized){
                                Toast.makeText(this@SwipeActivity, "pint is currently null." , Toast.LENGTH_SHORT).show()
                            } else {

                                // The file name is the last segment of the image URL, or the whole
                                // URL when it has no slash. The MIME type is derived from that
                                // name, and both prefill the create-document request.
                                val name = pint.image_url.split('/').last()
                                val type = FileHelper.getFileMime(name)

                                val intent = Intent(Intent.ACTION_CREATE_DOCUMENT)
                                        .also {
                                            it.type = type
                                            it.putExtra(Intent.EXTRA_TITLE, name)
                                        }
                                mediaSaveLauncher.launch(intent)
                            }
                        }
                    }
                    false
                }
            }

            // LISTENER ------------------------------------------------------------------------------

            binding.icMenu.setOnClickListener {
                // A processed pint is required, which also keeps menu actions from reading an
                // uninitialized one.
                if (!::pint.isInitialized) Toast.makeText(this@SwipeActivity, "Image Not Loaded Yet", Toast.LENGTH_SHORT).show()
                else popup.show()
            }
            binding.icThumbUp.setOnClickListener { sendRating(1) }
            binding.icThumbDown.setOnClickListener { sendRating(-1) }
            // These buttons step the pager by one. The new page is processed only if the page
            // callback was registered above.
            binding.icLeft.setOnClickListener {
                binding.rvGallery.apply { setCurrentItem(currentItem - 1) }
            }
            binding.icRight.setOnClickListener {
                binding.rvGallery.apply { setCurrentItem(currentItem + 1) }
            }

            // ADS ------------------------------------------------------------------------------------

            if (prefs.prefs.getBoolean("can_show_ads",true)) {

                val adRequest = AdRequest.Builder().build()
                adView = AdView(this)
                val displayMetrics = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(displayMetrics)
                var density = displayMetrics.density
                // The container's width is used if it is already laid out, and a zero width falls
                // back to the screen width. Dividing by density gives dp; for example, 1080 px at
                // density 2.625 gives 411.
                var adWidthPixel = binding.layoutAds.width.toFloat()
                if (adWidthPixel == 0f) {
                    adWidthPixel = displayMetrics.widthPixels.toFloat()
                }
                val adaptiveWidth = (adWidthPixel / density).toInt()
                val adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                        this,
                        adaptiveWidth
                )
                adView?.setAdSize(adSize)
                adView?.adUnitId = getString(R.string.admob_id_banner)
                adView?.loadAd(adRequest)
                // Found by id, this is the same container as binding.layoutAds, whose width was
                // read above.
                val containerAds = findViewById<LinearLayout>(R.id.layout_ads)
                containerAds.addView(adView)

                // More whole minutes than the stored wait (120 by default) must have passed since
                // the last interstitial. For example, 130 minutes after one, 130 > 120 allows
                // loading, while exactly 120 does not. With no saved time the difference is huge,
                // so the first launch qualifies.
                val timeWaitMinute = prefs.read(120, "ad_interstitial_minute")
                val lastTime = prefs.prefs.getLong("last_interstitial_time", 0L)
                val diffMinute = ((System.currentTimeMillis() - lastTime) / (1000 * 60)).toInt()
                canInterstitial = diffMinute > timeWaitMinute
                if (canInterstitial) {
                    InterstitialAd.load(this,  getString(R.string.admob_id_interstitial), AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
                        override fun onAdLoaded(interstitialAd: InterstitialAd) {
                            // Kept for afterPopup; a failed load leaves it null, so nothing is
                            // shown.
                            mInterstitialAd = interstitialAd
                        }

                        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                            mInterstitialAd = null
                        }
                    })
                }

            }


        }





        // BACKPRESSED ----------------------------------------------------------------------------

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            // Paging counters and the click count are saved only here. This callback is registered
            // outside the load callback, so it works even before the first page arrives.
            override fun handleOnBackPressed() {
                prefs.prefs.edit().apply {
                    putInt("menu_click_count", popupCount)
                    putInt("server_max_page$catId$sort", repo.serverMaxPage)
                    putInt("server_curr_page", repo.serverCurrPage )
                    putInt("local_curr_page", repo.localCurrPage)
                    putInt("adapter_position", position)
                    putBoolean("server_has_next", repo.serverHasNext)
                }.apply()
                finish()
            }
        })


    }


    override fun onDestroy() {
        // adView is null when ads are disabled or not yet created, so these lifecycle calls are
        // skipped then.
        adView?.destroy()
        super.onDestroy()
    }

    public override fun onPause() {
        adView?.pause()
        super.onPause()
    }

    public override fun onResume() {
        adView?.resume()
        super.onResume()
    }

    // FUNCTIONS ------------------------------------------------------------------------------
    @SuppressLint("SetTextI18n")
    fun processPint(position: Int): Boolean {
        Log.w("processPint", position.toString())
        // position is set before the bounds check, so even an invalid index becomes the position
        // saved on back-press.
        this.position = position
        val newPint = adapter.pints.getOrNull(position)
        if (newPint==null) {
            Toast.makeText(this, "Index error: [" + position + "]", Toast.LENGTH_SHORT).show()
            return false
        }
        pint = newPint
        // A pint is marked viewed once and saved asynchronously, and already-viewed pints are not
        // written again.
        if (!newPint.has_viewed) {
            newPint.has_viewed = true
            AsyncModel(newPint).update()
        }
        // This is written on every successful page change, so the position survives without a
        // back-press.
        prefs.write(position, "adapter_position")
        updateRatingDisplay(pint.my_vote, pint.rating_value)
        if (enableTitle) binding.txTitle.text = pint.title
        return true
    }

    /**
     * Votes are 1, -1 or 0, and clicking the current vote again clears it. The rating change
     * undoes the old vote and applies the new one. For example, with rating 10 and my_vote 1, a
     * down click gives vote -1 and rating 8, and an up click gives vote 0 and rating 9.
     */
    private fun sendRating(clickVoted: Int) {
        if (!::pint.isInitialized) return
        var myRating: Int = pint.rating_value
        val myVote: Int = pint.my_vote
        var nextVoteEnum: Int = if (clickVoted == myVote) 0 else clickVoted
        if (clickVoted == -1) if (myVote==1) myRating-=2 else if (myVote==-1) myRating++ else myRating--
        else if (clickVoted == 1) if (myVote==1) myRating-- else if (myVote==-1) myRating+=2 else myRating++
        pint.changeRating(nextVoteEnum, myRating)
        // The display and the pint change before the server call. A failed post only shows a toast
        // and does not restore the old values.
        updateRatingDisplay(nextVoteEnum, myRating)
        val id = pint.id
        // The vote sent is read from pint after changeRating, not taken from nextVoteEnum.
        val vote = pint.my_vote
        repo.postRating(id, vote) {
            if (!it.success) {
                Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateRatingDisplay(newVoteEnum: Int, newRating: Int) {
        // Uses the default locale's grouping, so 12345 shows as 12,345 in an English locale.
        binding.textRv.text = NumberFormat.getIntegerInstance().format(newRating)
        // Any value other than 1 or -1 greys both thumbs.
        when (newVoteEnum) {
            1 -> {
                binding.icThumbUp.setColorFilter(ContextCompat.getColor(this, R.color.upvoted))
                binding.icThumbDown.setColorFilter(ContextCompat.getColor(this, R.color.notvoted))
            }
            -1 -> {
                binding.icThumbUp.setColorFilter(ContextCompat.getColor(this, R.color.notvoted))
                binding.icThumbDown.setColorFilter(ContextCompat.getColor(this, R.color.downvoted))
            }
            else -> {
                binding.icThumbUp.setColorFilter(ContextCompat.getColor(this, R.color.notvoted))
                binding.icThumbDown.setColorFilter(ContextCompat.getColor(this, R.color.notvoted))
            }
        }
    }

    /**
     * Shows the loaded interstitial only while canInterstitial is set, and stores the time, which
     * the wait check in onCreate measures from.
     */
    fun afterPopup() {

        if (canInterstitial && mInterstitialAd != null) {
            mInterstitialAd?.show(this)
            prefs.write("last_interstitial_time", System.currentTimeMillis())
            canInterstitial = false
        }

    }

    private fun checkMenuVisibility() {
        // The rating item is shown only for 12 to 120 save-as clicks and only until it has been
        // clicked. For example, popupCount 11 hides it and 12 shows it.
        popup.menu.findItem(R.id.item_apprater).isVisible = popupCount in 12..120 && !hasClickApprater
        // Wallpaper item visibility follows the enable_wallpaper string resource.
        val visibilityWallpaper = getString(R.string.enable_wallpaper) == "1"
        popup.menu.findItem(R.id.item_wallpaper).isVisible = visibilityWallpaper
    }

}
