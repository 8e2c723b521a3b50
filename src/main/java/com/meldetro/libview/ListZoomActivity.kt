/*
 * Shows one image full-screen, loaded with Glide from the "image_url" intent extra, under a top
 * bar titled from the "title" extra. An optional bar menu offers a wallpaper action when the
 * enable_wallpaper string resource is "1". It also offers a store-review action once the stored
 * zoom_click_count exceeds 20, as long as the review item has never been clicked. The counter is
 * read before the flags are computed and incremented at the end of onCreate, and
 * checkMenuVisibility may only run after the menu is inflated.
 */
package com.meldetro.libview

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velrolin.cginterior.R
import com.meldetro.libutils.FileHelper
import com.meldetro.libutils.PrefsHelper
import com.meldetro.siga.databinding.ActivityVlistZoomBinding

class ListZoomActivity : AppCompatActivity() {

    private lateinit var binding: ActivityVlistZoomBinding
    /**
     * Read once on first use; a missing extra falls back to empty text instead of null.
     */
    private val imageUrl: String by lazy { intent.getStringExtra("image_url").orEmpty() }
    private val title: String by lazy { intent.getStringExtra("title").orEmpty() }
    private lateinit var fileHelper: FileHelper
    private lateinit var prefs: PrefsHelper
    private var canWallpaper = false
    private var canReviewApp = false
    private var zoomCount: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityVlistZoomBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        fileHelper = FileHelper(this)
        prefs = PrefsHelper(this)
        zoomCount = prefs.read(0, "zoom_click_count")

        if (getString(R.string.enable_wallpaper) == "1") canWallpaper = true
        // The counter counts earlier openings: the first opening reads 0, so the read value first
        // passes 20 (as 21) on the 22nd opening.
        if (zoomCount > 20 && !prefs.prefs.getBoolean("has_click_apprater", false)) canReviewApp = true

        binding.topAppBar.setNavigationOnClickListener { finish() }
        binding.topAppBar.title = title

        // Without either flag no menu is inflated and checkMenuVisibility is never called, since
        // findItem would have no items to find.
        if (canWallpaper || canReviewApp) {
            binding.topAppBar.inflateMenu(R.menu.menu_zoom_appbar)
            binding.topAppBar.setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.menu_item_zoom_wallpaper -> {
                        // Index into barItems, starting at Home Screen; the dialog listener
                        // updates it and the confirm button passes it to setWallpaper.
                        var selected = 0
                        val barItems = arrayOf("Home Screen", "Lock Screen", "Home Screen and Lock Screen")

                        MaterialAlertDialogBuilder(this)
                            .setTitle(getString(R.string.dialog_filter_title))
                            .setSingleChoiceItems(barItems, selected) { _, which -> selected = which }
                            .setNeutralButton(getString(R.string.raw_cancel)) { _, _ -> }
                            .setPositiveButton(getString(R.string.raw_confirm)) { _, _ ->
                                if (canWallpaper) {
                                    fileHelper.setWallpaper(imageUrl, selected) { _, message ->
                                        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
                                    }
                                }
                            }
                            .show()
                        true
                    }
                    R.id.menu_item_zoom_reviewapp -> {
                        // Persisting the flag keeps later openings from enabling the item;
                        // clearing canReviewApp hides it now.
                        prefs.write("has_click_apprater", true)
                        canReviewApp = false
                        checkMenuVisibility()
                        try {
                            // The market URI needs a store app; without one, the
                            // ActivityNotFoundException switches to the web listing.
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
                        } catch (e: ActivityNotFoundException) {
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
                        }
                        true
                    }
                    else -> false
                }
            }
            checkMenuVisibility()
        }

        Glide.with(this)
            .load(imageUrl)
            .placeholder(R.drawable.placeholder_image)
            .error(R.drawable.error_image)
            .into(binding.vlistZoomPhotoview)

        // Written after the menu setup, so this opening's flags use the count from before it.
        prefs.write(zoomCount + 1, "zoom_click_count")
    }

    private fun checkMenuVisibility() {
        binding.topAppBar.menu.findItem(R.id.menu_item_zoom_wallpaper).isVisible = canWallpaper
        binding.topAppBar.menu.findItem(R.id.menu_item_zoom_reviewapp).isVisible = canReviewApp
    }
}
