/*
 * Builds a repository from the "cat_id" and "sort" arguments when the fragment is attached. It
 * loads the user code, filter flags and last server page from preferences. On destroy, the page
 * count is saved under a key built from category and sort, so each combination keeps its own
 * value.
 */
package com.meldetro.libview

import android.content.Context
import androidx.fragment.app.Fragment
import com.velrolin.cginterior.R
import com.meldetro.libconn.database.PintRepository
import com.meldetro.libutils.PrefsHelper

open class BaseFragment : Fragment() {

  val sort by lazy {
    arguments?.getString("sort") ?: ""
  }

  val catId by lazy {
    arguments?.getInt("cat_id") ?: 0
  }

  /**
   * Final, so subclasses cannot override it; prefs and repo exist only after this runs.
   */
  final override fun onAttach(context: Context) {
    super.onAttach(context)
    prefs = PrefsHelper(context)
    repo = PintRepository(context.getString(R.string.app_id).toInt(), catId, sort)
    repo.usercode = prefs.getUsercode()
    repo.hideViewed = prefs.read("hide_viewed", false)
    repo.hideDownvoted = prefs.read("hide_downvoted", true)
    repo.serverMaxPage = prefs.read(0, "server_max_page$catId$sort")
  }

  override fun onDestroy() {
    prefs.write(repo.serverMaxPage, "server_max_page$catId$sort")
    super.onDestroy()
  }

  lateinit var prefs: PrefsHelper
  lateinit var repo: PintRepository

  /**
   * Lets callers check whether attach has set up repo yet.
   */
  fun isRepoInitialized() = ::repo.isInitialized
}
