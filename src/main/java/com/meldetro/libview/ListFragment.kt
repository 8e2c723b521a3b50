/*
 * Shows a paged, vertically scrolling list of pints with inline banner slots mixed in, and handles
 * each row's vote, zoom, share and download actions. onCreateView builds the banners, the adapter
 * and the endless scroll listener, then asks the repository for the first page.
 * ListFragmentPageCallback receives each page, swaps it into the adapter and adds ad slots, while
 * resetData and requestNextPage drive paging and pull-to-refresh goes through
 * ListFragmentCallback1. An interstitial is loaded only after enough minutes since the last one,
 * and afterPopup shows it once after the share chooser returns.
 */
package com.meldetro.libview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.raizlabs.android.dbflow.structure.AsyncModel
import com.velrolin.cginterior.R
import com.meldetro.base.BaseActivity
import com.meldetro.libconn.model.Pint
import com.meldetro.libconn.utils.DiffUtilPint
import com.meldetro.libutils.ElScrollListener
import com.meldetro.libutils.FileHelper
import com.meldetro.siga.databinding.FragmentBasePintsBinding

class ListFragment : BaseFragment() {

    /**
     * Set in onCreateView by the time gate and cleared after the interstitial is shown, so it
     * appears at most once per view creation.
     */
    var canInterstitial = false
    /**
     * Stays null until the load callback delivers an ad, and is reset to null when loading fails.
     */
    var mInterstitialAd: InterstitialAd? = null

    var _binding: FragmentBasePintsBinding? = null
    /**
     * Throws whenever _binding is null.
     */
    private val binding get() = _binding!!
    lateinit var swipeRefresh : SwipeRefreshLayout
    lateinit var endlessScroll: ElScrollListener
    lateinit var adapter: ListFragmentAdapter
    lateinit var fileHelper: FileHelper

    /**
     * The same banner instances are handed to the adapter and are paused, resumed and destroyed
     * along with the fragment.
     */
    var inlineAds: ArrayList<AdView> = ArrayList()
    /**
     * Holds the image URL while the document picker is open, because its result carries only the
     * chosen destination; ListFragmentImageSaveCallback empties it again.
     */
    var globalImageUrl = ""
    /**
     * Position of the first inline ad slot and the spacing between slots; onCreateView overwrites
     * both from prefs.
     */
    var adInlineStart = 3
    var adInlineStep = 9

    /**
     * The stored time is what the next onCreateView compares against its minute threshold.
     */
    fun afterPopup() {
        if (canInterstitial && mInterstitialAd != null) {
            mInterstitialAd?.show(requireActivity())
            prefs.write("last_interstitial_time", System.currentTimeMillis())
            canInterstitial = false
        }
    }

    /**
     * The result is ignored; the zoom screen is only launched.
     */
    private val zoomLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }
    /**
     * Whatever the chooser returns, afterPopup then gets a chance to show the interstitial.
     */
    private val mediaShareLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { afterPopup() }
    /**
     * On RESULT_OK the returned URI is the user's chosen destination and the image at
     * globalImageUrl is copied there; a cancelled picker does nothing.
     */
    private val imageSaveLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val url = globalImageUrl
        if (result.resultCode == Activity.RESULT_OK) {
            val uriPath = result.data?.data!!
            fileHelper.saveLocalPath(url, uriPath, ListFragmentImageSaveCallback(uriPath.path!!, this))
        }
    }

    /**
     * Converts the screen width from pixels to density-independent units for adaptive banner
     * sizes, e.g. 1080 px at density 2.625 gives 411.
     */
    fun getAdWidth(): Int {
        val defaultDisplay = requireActivity().windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        defaultDisplay.getMetrics(outMetrics)
        val density = outMetrics.density
        return (outMetrics.widthPixels / density).toInt()
    }

    @SuppressLint("MissingPermission")
    fun loadBannerAd(adIndex: Int) {
        if (adIndex >= inlineAds.size) return
        val adView = inlineAds.getOrNull(adIndex)
        adView?.adListener = object: AdListener() {
            override fun onAdFailedToLoad(adError : LoadAdError) {
                super.onAdFailedToLoad(adError)
                Log.e("ERROR loadBannerAd", String.format("domain: %s, code: %d, message: %s", adError.domain, adError.code, adError.message))
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                // load the next inline ad after a 2 second delay
                Handler(Looper.getMainLooper()).postDelayed({ loadBannerAd( adIndex + 1) }, 2000)
            }
        }
        val adRequest = AdRequest.Builder().build()
        adView?.loadAd(adRequest)
    }

    /**
     * adapter, swipeRefresh and endlessScroll are lateinit and resetData uses all three, so the
     * first page may only be requested after they are assigned.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentBasePintsBinding.inflate(inflater, container)
        val rootView = binding.root

        fileHelper = FileHelper(requireContext())

        repo.localLimit = 30 // number of loaded pints on one page
        repo.localPrevTreshold = 10 // when to preload new page when scrolling up

        adInlineStart = prefs.read(3, "ad_inline_start")
        adInlineStep = prefs.read(9, "ad_inline_step")

        // Five inline banners are created up front and handed to the adapter. Only the first has
        // its height capped at 60 dp. Those of an earlier view of this fragment are destroyed
        // first.
        for (adview in inlineAds) adview.destroy()
        inlineAds.clear()
        for (i in 1..5) {
            val adView = AdView(requireContext())
            if (i == 1)
                adView.adSize  = AdSize.getInlineAdaptiveBannerAdSize(getAdWidth(), 60)
            else
                adView.setAdSize(AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(requireContext(), getAdWidth()))
            adView.adUnitId = getString(R.string.admob_id_inline)
            inlineAds.add(adView)
        }
        // Starts the sequential chain at the first banner.
        loadBannerAd(0)

        // Minutes since the last interstitial are compared with a threshold of 120 by default;
        // e.g. a show 150 minutes ago gives 150 > 120, so a new one is loaded. With no stored time
        // the count runs from the epoch and far exceeds the default.
        val minTreshold = prefs.read(120, "ad_interstitial_minute")
        val lastStartTimestamp = prefs.prefs.getLong("last_interstitial_time", 0L)
        val bufferTime = ((System.currentTimeMillis() - lastStartTimestamp) / 60000).toInt()
        canInterstitial = bufferTime > minTreshold
        if (canInterstitial)
            InterstitialAd.load(requireContext(), getString(R.string.admob_id_interstitial), AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    mInterstitialAd = null
                }
            })

        val context = requireContext()
        binding.rvGallery.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        // usable screen width without the system bars
        val hostActivity = requireActivity()
        // On API 30 and later the window bounds minus the left and right system bar insets are
        // used; older versions take the display's pixel width.
        val screenWidth = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = hostActivity.windowManager.currentWindowMetrics
            val insets = windowMetrics.windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
            windowMetrics.bounds.width() - insets.left - insets.right
        } else {
            val displayMetrics = DisplayMetrics()
            hostActivity.windowManager.defaultDisplay.getMetrics(displayMetrics)
            displayMetrics.widthPixels
        }

        // Colours go in the order not voted, upvoted, downvoted. The callback gets an action name
        // and an adapter position, and positions no longer in adapter.pints are ignored.
        adapter = ListFragmentAdapter(context, Glide.with(this), screenWidth, arrayOf(ContextCompat.getColor(requireContext(), R.color.notvoted), ContextCompat.getColor(requireContext(), R.color.upvoted), ContextCompat.getColor(requireContext(), R.color.downvoted)), inlineAds, { action: String, position: Int ->
            val pint = adapter.pints.getOrNull(position)
            pint?.let {
                when (action) {
                    "UPVOTE" -> sendRating(position)
                    "DOWNVOTE" -> sendRating(position)
                    "ZOOM" -> {
                        // The first zoom marks the pint viewed and saves it in the background;
                        // later zooms skip the write.
                        if (!pint.has_viewed) {
                            pint.has_viewed = true
                            AsyncModel(pint).update()
                        }
                        val intent = Intent(getContext(), ListZoomActivity::class.java)
                            .putExtra("image_url", pint.image_url)
                            .putExtra("title", pint.title)
                        zoomLauncher.launch(intent)
                    }
                    "SHARE" -> {
                        val url = pint.image_url
                        // The image is saved to a local file first, and the share opens only when
                        // that succeeds with a file.
                        fileHelper.saveLocal(url) { state: Boolean, file: java.io.File? ->
                            if (state && file != null) {
                                // The file is exposed through the app's FileProvider, whose
                                // authority is the package name plus ".provider".
                                val mediaUri = FileProvider.getUriForFile(requireContext(), "${requireActivity().packageName}.provider", file)

                                // The URI is set both as clip data and as EXTRA_STREAM, with read
                                // and write grants, so the receiving app may open it.
                                val mediaShareIntent = Intent(Intent.ACTION_SEND)
                                    .apply { clipData = ClipData.newRawUri("", mediaUri) }
                                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                                    .putExtra(Intent.EXTRA_STREAM, mediaUri)
                                    .setType(FileHelper.getFileMime(url))

                                mediaShareLauncher.launch(Intent.createChooser(mediaShareIntent, "Share via"))
                            }
                        }
                    }
                    "DOWNLOAD" -> {
                        val imageUrl = pint.image_url
                        // Lets the user choose where to create the file, suggesting a short file
                        // name and a MIME type taken from the URL.
                        val imageSaveIntent = Intent(Intent.ACTION_CREATE_DOCUMENT)
                            .addCategory(Intent.CATEGORY_OPENABLE)
                            .setType(FileHelper.getFileMime(imageUrl))
                            .putExtra(Intent.EXTRA_TITLE, FileHelper.getShortFileName(imageUrl))
                            .putExtra("image_url", imageUrl)

                        globalImageUrl = imageUrl
                        imageSaveLauncher.launch(imageSaveIntent)
                    }
                }
            }
        })
        binding.rvGallery.adapter = adapter

        // Titles are shown only when the enable_title resource is exactly "1".
        if (getString(R.string.enable_title) == "1") {
            adapter.enableTitle = true
        }

        swipeRefresh = rootView.findViewById(R.id.swipe_refresh)
        prefs.read("mode_offline", false)
        swipeRefresh.setOnRefreshListener(ListFragmentCallback1(this))

        val linearLayoutManager = binding.rvGallery.layoutManager!!

        // More pages load only once the list holds more than one row, because the first page is
        // already requested by resetData or selectPintsByPage below.
        endlessScroll = object : ElScrollListener(linearLayoutManager, 3) {
            override fun onLoadMore(totalCount: Int) {
                if (totalCount > 1) requestNextPage()
            }

            override fun onVisibleChanged(position: Int) {
                val p = adapter.pints.getOrNull(position) // the row that just left the top
                if (p != null && !p.has_viewed) {
                    p.has_viewed = true
                    AsyncModel(p).update()
                }
            }
        }

        if (sort == "fav") {
            // This path reads page 0 without resetData, so the list, the repository and Glide's
            // memory cache are not cleared first.
            repo.selectPintsByPage(0, ListFragmentPageCallback(this))
        } else {
            resetData()
        }

        binding.rvGallery.addOnScrollListener(endlessScroll)
        return rootView
    }

    override fun onDestroy() {
        // onCreateView also destroys the previous set before building new banners.
        for (adview in inlineAds) {
            adview.destroy()
        }
        super.onDestroy()
    }

    override fun onPause() {
        for (adview in inlineAds) {
            adview.pause()
        }
        super.onPause()
    }

    override fun onResume() {
        for (adview in inlineAds) {
            adview.resume()
        }
        super.onResume()
    }

    /**
     * Posting defers the loading row and the repository request until after the current scroll or
     * layout pass, when RecyclerView accepts adapter changes; the page arrives in
     * ListFragmentPageCallback.
     */
    fun requestNextPage() {
        swipeRefresh.isRefreshing = false
        binding.rvGallery.post {
            adapter.addLoading()
            repo.nextPageLoop(ListFragmentPageCallback(this))
        }
    }

    // called from onRefresh() and when the view is created
    fun resetData() {
        Glide.get(requireContext()).clearMemory()
        val dummy = ArrayList<Pint>()
        // Diffing the current rows against an empty list removes them with animations before the
        // adapter takes that empty list; the repository and the end-of-data flag are then reset
        // before data is requested again.
        DiffUtil.calculateDiff(DiffUtilPint(dummy, adapter.pints)).dispatchUpdatesTo(adapter)
        adapter.pints = dummy
        repo.resetData()
        endlessScroll.hasLoadedAllItems = false
        requestNextPage()
    }

    fun sendRating(position: Int) {
        // Stale positions are ignored. A failed post shows the server message while the fragment
        // is still attached to a BaseActivity.
        val pint = adapter.pints.getOrNull(position) ?: return

        // Sends the pint's current my_vote for its id; a successful post changes nothing here.
        repo.postRating(pint.id, pint.my_vote) {
            if (!it.success) (activity as? BaseActivity)?.showToast(it.message)
        }
    }
}
