// Stand-in for the class view binding (Android Gradle plugin) generates from layout/fragment_preload.xml; this build has no Gradle.
package com.meldetro.siga.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import com.velrolin.cginterior.R

/**
 * Binds the views of layout/fragment_preload.xml that the app reads.
 */
class FragmentPreloadBinding private constructor(
    private val rootView: LinearLayout,
    val btnPreloadStart: Button,
    val layoutComplete: LinearLayout,
    val txtCachedCount: TextView
) : ViewBinding {

    /**
     * The LinearLayout given to bind, which contains the three bound views.
     */
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): FragmentPreloadBinding = inflate(inflater, null, false)

        /**
         * The parent serves only for the optional addView after inflation.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean = false): FragmentPreloadBinding {
            // attachToRoot false makes the layout's root the returned view, whatever parent is
            // given.
            val root = inflater.inflate(R.layout.fragment_preload, parent, false)
            // A true flag with a null parent leaves the view detached without error.
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /** Throws NullPointerException naming the first required view that is missing. */
        @JvmStatic
        fun bind(view: View): FragmentPreloadBinding {
            // btn_preload_start, then layout_complete, then txt_cached_count. The first one
            // missing is the one reported.
            val btnPreloadStart = view.required<Button>(R.id.btn_preload_start)
            val layoutComplete = view.required<LinearLayout>(R.id.layout_complete)
            val txtCachedCount = view.required<TextView>(R.id.txt_cached_count)
            // A root of any type other than LinearLayout throws ClassCastException once the
            // lookups have passed.
            val root = view as LinearLayout
            // The arguments are passed in the constructor's order.
            return FragmentPreloadBinding(root, btnPreloadStart, layoutComplete, txtCachedCount)
        }

        /**
         * Searches below the root only. A null result throws with the id's full resource name.
         */
        private fun <T : View> View.required(id: Int): T =
            ViewBindings.findChildViewById(this, id)
                ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))
    }
}
