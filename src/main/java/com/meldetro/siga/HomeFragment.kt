/*
 * Shows a category's items in a ViewPager2 with a tab strip, as grid or list pages, with the
 * layout choice, offline flag and filter choices kept in shared preferences. onAttach reads the
 * category id and offline flag once. onCreateView inflates the binding, builds the pages, then
 * wires buttons that write a preference and rebuild the pages. reloadTabsAndFragments must run
 * before reloadMenu, because it refreshes viewMode, which reloadMenu reads. Offline mode yields a
 * single OFFLINE page; otherwise there are NEW and HOT pages.
 */
package com.meldetro.siga

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.tabs.TabLayoutMediator
import com.velrolin.cginterior.R
import com.meldetro.libutils.PrefsHelper
import com.meldetro.libview.GridFragment
import com.meldetro.libview.ListFragment
import com.meldetro.siga.databinding.FragmentHomeBinding

class HomeFragment : Fragment() {

    /**
     * Category id passed to every page as "cat_id"; it is parsed in onAttach, so it stays fixed
     * for the fragment's life.
     */
    private var catid: Int = 0
    private lateinit var prefs: PrefsHelper
    /**
     * Read once at attach. Leaving offline mode restarts the activity instead of changing this
     * flag, so the fragment never switches mode in place.
     */
    private var isOfflineMode: Boolean = false
    /**
     * Mirror of the "view_mode" preference, refreshed at the start of each reloadTabsAndFragments
     * call; the "grid" default only matters before the first call.
     */
    private var viewMode: String = "grid"

    private var _binding: FragmentHomeBinding? = null
    /**
     * Throws if read before onCreateView assigns _binding or after onDestroyView clears it.
     */
    private val binding get() = _binding!!
    /**
     * Kept so that each rebuild can detach the previous link before linking the tab strip to the
     * new adapter.
     */
    private var mediator: TabLayoutMediator? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // toInt throws NumberFormatException if the resource text is not a plain integer.
        catid = context.getString(R.string.cat_id).toInt()
        prefs = PrefsHelper(context)
        isOfflineMode = prefs.read("mode_offline", false)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        _binding = FragmentHomeBinding.inflate(inflater, container, false)

        reloadTabsAndFragments()
        reloadMenu()

        // Start on the first tab
        binding.viewpager.setCurrentItem(0, false)

        // For offline mode, hide/show offline info
        if (isOfflineMode) {
            // Show the offline info layout
            binding.offlineInfoLayout.visibility = View.VISIBLE

            // Set up the exit offline button listener
            binding.offlineInfoButton.setOnClickListener {
                // Set offline mode to false
                prefs.write("mode_offline", false)

                // Restart activity to apply changes
                val currentActivity = activity as SigaActivity
                // Reuses the intent that started the activity, so the restart opens the same
                // screen with its original extras.
                val intent = currentActivity.intent
                intent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                )
                currentActivity.finish()
                currentActivity.startActivity(intent)
            }
        } else {
            // Hide the offline info layout when not in offline mode
            binding.offlineInfoLayout.visibility = View.GONE
        }

        // Only writes the preference. The rebuild reads it back into viewMode, and reloadMenu then
        // swaps which toggle button shows.
        binding.buttonList.setOnClickListener {
            prefs.write("view_mode", "list")

            reloadTabsAndFragments()
            reloadMenu()
        }

        binding.buttonGrid.setOnClickListener {
            prefs.write("view_mode", "grid")

            reloadTabsAndFragments()
            reloadMenu()
        }

        binding.buttonFilter.setOnClickListener {
            val items = arrayOf(
                getString(R.string.dialog_filter_viewed),
                getString(R.string.dialog_filter_downvoted)
            )

            // hide_viewed defaults to false and hide_downvoted to true. Positions must match
            // items: index 0 is saved as hide_viewed and index 1 as hide_downvoted.
            val checkedItems = booleanArrayOf(
                prefs.prefs.getBoolean("hide_viewed", false),
                prefs.prefs.getBoolean("hide_downvoted", true)
            )

            val dialogBuilder = MaterialAlertDialogBuilder(requireContext())
                .setTitle(requireContext().resources.getString(R.string.dialog_filter_title))
                .setMultiChoiceItems(items, checkedItems) { _, which, isChecked ->
                    checkedItems[which] = isChecked
                }
                .setNegativeButton(getString(R.string.raw_cancel)) { _, _ ->
                    // Just hide when pressed negative button
                }
                .setPositiveButton(getString(R.string.raw_confirm)) { _, _ ->
                    // Save the filter choices
                    prefs.write("hide_viewed", checkedItems[0])
                    // Only the pages are rebuilt here; reloadMenu is not needed because the view
                    // mode is unchanged.
                    prefs.write("hide_downvoted", checkedItems[1])

                    // And then refresh the view
                    reloadTabsAndFragments()
                }

            dialogBuilder.show()
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the reference lets the view hierarchy be released; after this, binding throws
        // until the next onCreateView.
        _binding = null
    }

    private fun reloadMenu() {
        // Hides the button for the current mode. For example, viewMode "list" leaves only the grid
        // button visible, so each tap switches to the other mode.
        if (viewMode == "list") {
            binding.buttonList.visibility = View.GONE
            binding.buttonGrid.visibility = View.VISIBLE
        } else {
            binding.buttonList.visibility = View.VISIBLE
            binding.buttonGrid.visibility = View.GONE
        }
    }

    private fun reloadTabsAndFragments() {
        // With a non-null default, getString returns "grid" when the key is absent. Any value
        // other than "list" is treated as grid below.
        viewMode = prefs.prefs.getString("view_mode", "grid")!!

        // In offline mode, show a single OFFLINE tab
        if (isOfflineMode) {
            // Each page gets its own Bundle with the sort key and category id; "offline" takes the
            // place of the online branch's "new" and "hot".
            val fragmentList = if (viewMode == "list") {
                val frag = ListFragment()
                frag.arguments = Bundle().apply {
                    putString("sort", "offline")
                    putInt("cat_id", catid)
                }

                listOf(frag)
            } else {
                val frag = GridFragment()
                frag.arguments = Bundle().apply {
                    putString("sort", "offline")
                    putInt("cat_id", catid)
                }

                listOf(frag)
            }

            // One title per page. The mediator indexes this list by tab position, so it must be as
            // long as fragmentList.
            val tabTitle = listOf("OFFLINE")

            // Create fragment adapter for viewpager
            val fragmentAdapter = HomeTabAdapter(
                childFragmentManager,
                lifecycle,
                fragmentList
            )

            // Set adapter, and fragment to viewpager
            binding.viewpager.adapter = fragmentAdapter

            // And finally link TabLayout with ViewPager2, in place of the previous link
            mediator?.detach()
            // A new adapter is built on every rebuild, so pages are replaced rather than updated.
            // Detaching first stops the old mediator from also rewriting the tabs.
            mediator = TabLayoutMediator(binding.tabs, binding.viewpager) { tab, position ->
                tab.text = tabTitle[position]
            }.apply { attach() }

            // If not in offline mode, show NEW/HOT tabs
        } else {
            // Builds a NEW page and a HOT page in the chosen layout, in the same order as
            // tabTitle.
            val fragmentList = if (viewMode == "list") {
                listOf(
                    ListFragment().apply {
                        arguments = Bundle().apply {
                            putString("sort", "new")
                            putInt("cat_id", catid)
                        }
                    },
                    ListFragment().apply {
                        arguments = Bundle().apply {
                            putString("sort", "hot")
                            putInt("cat_id", catid)
                        }
                    }
                )
            } else {
                listOf(
                    GridFragment().apply {
                        arguments = Bundle().apply {
                            putString("sort", "new")
                            putInt("cat_id", catid)
                        }
                    },
                    GridFragment().apply {
                        arguments = Bundle().apply {
                            putString("sort", "hot")
                            putInt("cat_id", catid)
                        }
                    }
                )
            }

            // Position 0 is NEW and position 1 is HOT, matching fragmentList.
            val tabTitle = listOf("NEW", "HOT")

            // Create fragment adapter for viewpager
            val fragmentAdapter = HomeTabAdapter(
                childFragmentManager,
                lifecycle,
                fragmentList
            )

            // Set adapter, and fragment to viewpager
            binding.viewpager.adapter = fragmentAdapter

            // And finally link TabLayout with ViewPager2, in place of the previous link
            mediator?.detach()
            mediator = TabLayoutMediator(binding.tabs, binding.viewpager) { tab, position ->
                tab.text = tabTitle[position]
            }.apply { attach() }
        }
    }
}
