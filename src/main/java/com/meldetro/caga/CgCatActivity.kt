package com.meldetro.caga

import android.os.Bundle
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velrolin.cginterior.R
import com.meldetro.base.BaseActivity
import com.meldetro.libutils.PrefsHelper
import com.meldetro.libview.GridFragment
import com.meldetro.libview.ListFragment
import com.meldetro.siga.databinding.ActivityCagaCatBinding

/**
 * Shows one category as a list or grid fragment, chosen by the saved view_mode, with toolbar items
 * to switch mode and set filters.
 */
class CgCatActivity : BaseActivity() {
    lateinit var binding: ActivityCagaCatBinding

    /**
     * Extras are read once, on first use: a missing title or sort becomes empty, and a missing
     * cat_id becomes 0.
     */
    private val title by lazy { intent.getStringExtra("title") ?: "" }
    private val sort by lazy { intent.getStringExtra("sort") ?: "" }
    private val catid by lazy { intent.getIntExtra("cat_id", 0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is inflated with no parent; the root must be a CoordinatorLayout or the cast below
        // throws.
        val view = layoutInflater.inflate(R.layout.activity_caga_cat, null, false)
        // Both views are required; the id of the first missing one is reported
        var missingId = R.id.pint_frame
        val pintFrame = ViewBindings.findChildViewById<FrameLayout>(view, R.id.pint_frame)
        if (pintFrame != null) {
            missingId = R.id.top_app_bar
            val topAppBar = ViewBindings.findChildViewById<MaterialToolbar>(view, R.id.top_app_bar)
            if (topAppBar != null) {
                val root = view as CoordinatorLayout
                binding = ActivityCagaCatBinding(root, pintFrame, topAppBar)
                setContentView(root)
                // Must be set before reloadMenu, reloadFragment and the menu handlers read prefs.
                prefs = PrefsHelper(this)

                binding.topAppBar.setNavigationOnClickListener { finish() }

                binding.topAppBar.title = title

                with(binding.topAppBar) {
                    this.setOnMenuItemClickListener { menuItem ->
                        when {
                            menuItem.itemId == R.id.menu_item_grid -> {
                                prefs.write("view_mode", "grid")
                                reloadFragment()
                                reloadMenu()
                                true
                            }
                            menuItem.itemId == R.id.menu_item_list -> {
                                prefs.write("view_mode", "list")
                                reloadFragment()
                                reloadMenu()
                                true
                            }
                            menuItem.itemId == R.id.menu_item_filter -> {
                                val items: Array<CharSequence> = arrayOf(
                                    getString(R.string.dialog_filter_viewed),
                                    getString(R.string.dialog_filter_downvoted)
                                )
                                // Unsaved defaults are viewed items shown and downvoted items
                                // hidden. Only confirm saves the toggles and reloads; cancel
                                // leaves prefs unchanged.
                                val checkedItems = booleanArrayOf(
                                    prefs.prefs.getBoolean("hide_viewed", false),
                                    prefs.prefs.getBoolean("hide_downvoted", true)
                                )

                                (MaterialAlertDialogBuilder(this@CgCatActivity)
                                     .setTitle(resources.getString(R.string.dialog_filter_title))
                                     .setMultiChoiceItems(items, checkedItems) { _, which, isChecked ->
                                         checkedItems[which] = isChecked
                                     }
                                     .setNegativeButton(getString(R.string.raw_cancel)) { _, _ ->
                                     }.setPositiveButton(getString(R.string.raw_confirm)) { _, _ ->
                                         prefs.write("hide_viewed", checkedItems[0])
                                         prefs.write("hide_downvoted", checkedItems[1])
                                         reloadFragment()
                                     })
                                    .show()

                                true
                            }
                            else -> false
                        }
                    }
                }

                // The menu is synced first so only the switch to the other mode shows.
                reloadMenu()
                reloadFragment()
                return
            }
        }
        // Reached only when a required view is absent.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    /**
     * Replaces the whole fragment so the new mode and filters take effect; both kinds get the same
     * sort and cat_id.
     */
    fun reloadFragment() {
        // Any stored value other than "list" selects the grid.
        val viewMode = prefs.prefs.getString("view_mode", "list")!!

        val fragment: Fragment = if (viewMode == "list") {
            ListFragment().apply {
                arguments = Bundle().apply {
                    putString("sort", this@CgCatActivity.sort)
                    putInt("cat_id", catid)
                }
            }
        } else {
            GridFragment().apply {
                arguments = Bundle().apply {
                    putString("sort", this@CgCatActivity.sort)
                    putInt("cat_id", catid)
                }
            }
        }

        supportFragmentManager.beginTransaction()
            .replace(binding.pintFrame.id, fragment)
            .commit()
    }

    fun reloadMenu() {
        val viewMode = prefs.prefs.getString("view_mode", "list")!!

        with(binding.topAppBar.menu) {
            // sort is fixed for the activity's life, so the filter item never needs showing again.
            if (sort == "fav") {
                this.findItem(R.id.menu_item_filter).isVisible = false
            }
            // Only the item that switches to the other mode is visible.
            if (viewMode == "grid") {
                this.findItem(R.id.menu_item_grid).isVisible = false
                this.findItem(R.id.menu_item_list).isVisible = true
            } else {
                this.findItem(R.id.menu_item_grid).isVisible = true
                this.findItem(R.id.menu_item_list).isVisible = false
            }
        }
    }

}
