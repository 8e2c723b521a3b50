/*
 * Walks pages from a PintRepository and downloads each page's images into Glide's disk cache,
 * showing progress and a running count of cached items. onCreate sets night mode from prefs,
 * builds the repository and calls startPreload, which starts the page loop and may request a
 * native ad. Each page callback resets the shared counters unCachedLeft and progressVal, which the
 * Glide listeners in downloadToCache then update on the UI thread before running
 * PreloadProgressRunnable. When a page reports no next page, that state is saved in prefs so later
 * launches show the complete layout at once.
 */
package com.meldetro.siga.preload

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View

import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.velrolin.cginterior.R
import com.meldetro.base.BaseActivity
import com.meldetro.caga.PreloadProgressRunnable
import com.meldetro.libconn.ConnMain
import com.meldetro.libconn.database.PintRepository
import com.meldetro.libconn.model.Pint
import com.meldetro.libutils.PrefsHelper
import com.meldetro.siga.databinding.ActivityPreloadBinding

import java.io.File

import kotlinx.coroutines.launch

class PreloadActivity : BaseActivity() {
    lateinit var binding: ActivityPreloadBinding
    private lateinit var repo: PintRepository
    private var currentNativeAd: NativeAd? = null
    private var secondsNoProgress = 0
    var hasAllPagesOffline = false
    private val sort = "preload"
    var unCachedLeft = 0
    var progressVal = 0
    private var lastUncachedCount = 0
    var isLoading = false
    var cachedCount = 0L
    private var canRefreshAd = true
    /**
     * Starts at 20 so that the first call to startPreload passes the at-least-10 check in the ad
     * gate.
     */
    private var secondsAds = 20

    override fun onCreate(savedInstanceState: Bundle?) {
        ConnMain.connInit(this)
        prefs = PrefsHelper(this)

        // Night mode is applied before super.onCreate so the activity is created in that mode;
        // when the key is missing, night mode is used.
        if (prefs.prefs.getBoolean("mode_night", true)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }

        super.onCreate(savedInstanceState)

        binding = ActivityPreloadBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Both resources are parsed with toInt, so a non-numeric value throws during onCreate.
        val appId = getString(R.string.app_id).toInt()
        val catId = getString(R.string.cat_id).toInt()
        repo = PintRepository(appId, catId, sort).apply {
            usercode = prefs.getUsercode()
            localLimit = 50
        }

        hasAllPagesOffline = prefs.prefs.getBoolean("has_all_pages_offline", false)

        // reset complete status
        binding.layoutComplete.visibility = View.GONE

        binding.toolbar.title = getString(R.string.preload_info_title)
        setSupportActionBar(binding.toolbar)

        // The cached count is read in a coroutine tied to the activity lifecycle, so it is
        // cancelled if the activity is destroyed first.
        lifecycleScope.launch {
            cachedCount = PintRepository.countPintsCached()
            binding.txtCachedCount.text = cachedCount.toString()
        }

        binding.toolbar.setNavigationOnClickListener {
            finish()
        }

        binding.btnPreloadMore.setOnClickListener {
            startPreload()
        }

        startPreload()

        // Clears only Glide's memory cache, one second later on the main thread; files already on
        // disk stay.
        Handler(Looper.getMainLooper()).postDelayed({Glide.get(this).clearMemory()}, 1000L)

        // startPreload still runs when every page is offline; this only adds the complete layout.
        if (hasAllPagesOffline) {
            displayCompleteStatus()
        }
    }

    override fun onDestroy() {
        currentNativeAd?.destroy()
        super.onDestroy()
    }

    fun displayCompleteStatus() {
        binding.layoutComplete.visibility = View.VISIBLE
        binding.btnPreloadMore.visibility = View.GONE
    }

    fun startPreload() {
        binding.loadingBar.visibility = View.VISIBLE
        binding.btnPreloadMore.visibility = View.GONE
        binding.txtDescription.text = getString(R.string.preload_prepare_data)
        binding.loadingBar.progress = 0
        // Placeholder maximum until the first page arrives, when it is replaced by that page's
        // size.
        binding.loadingBar.max = 10
        isLoading = true

        repo.nextPageLoop { localPage ->
            unCachedLeft = localPage.pints.size
            progressVal = 0
            binding.loadingBar.max = unCachedLeft

            if (localPage.success) {
                if (!localPage.has_next) {
                    hasAllPagesOffline = true
                    prefs.write("has_all_pages_offline", true)
                }
                // The page number is saved under "currpage_preload", because sort is fixed to
                // "preload".
                prefs.write(localPage.page, "currpage_$sort")
                binding.root.post(PreloadProgressRunnable(this))
                localPage.pints.forEach { data ->
                    if (isDestroyed || isFinishing) {
                        unCachedLeft--
                        progressVal++
                    } else {
                        downloadToCache(data)
                    }
                }
            } else {
                binding.txtDescription.text = getString(R.string.preload_prepare_data_failed)
                binding.btnPreloadMore.visibility = View.VISIBLE
            }
        }

        // A new ad is requested only after the previous one loaded. A failed load leaves
        // canRefreshAd false, so this activity makes no further requests.
        if (canRefreshAd && prefs.read("can_show_ads", true) && secondsAds >= 10) {
            secondsAds = 0
            canRefreshAd = false

            val builder = AdLoader.Builder(
                this,
                getString(R.string.admob_id_native)
            )

            builder.forNativeAd { nativeAd ->
                currentNativeAd?.destroy()
                currentNativeAd = nativeAd
            }

            val videoOptions = VideoOptions.Builder()
                .setStartMuted(true)
                .build()

            val adOptions = NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build()

            builder.withNativeAdOptions(adOptions)

            val adLoader = builder.withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {}
                override fun onAdLoaded() {
                    canRefreshAd = true
                }
            }).build()

            adLoader.loadAd(AdRequest.Builder().build())
        }
    }

    // Downloads the pint image into Glide's disk cache and tracks progress
    private fun downloadToCache(pint: Pint) {
        Glide.with(this)
            .downloadOnly()
            .load(pint.image_url)
            .listener(object : RequestListener<File> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<File>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // The counter updates and view work are posted to the main thread. A failed
                    // image still advances progress but does not raise cachedCount.
                    runOnUiThread {
                        unCachedLeft--
                        progressVal++
                        PreloadProgressRunnable(this@PreloadActivity).run()
                    }
                    // Returning false leaves Glide's normal failure handling in place.
                    return false
                }

                override fun onResourceReady(
                    resource: File?,
                    model: Any?,
                    target: Target<File>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    runOnUiThread {
                        unCachedLeft--
                        progressVal++
                        cachedCount++
                        pint.setCached()
                        PreloadProgressRunnable(this@PreloadActivity).run()
                    }
                    return false
                }
            })
            .submit()
    }
}
