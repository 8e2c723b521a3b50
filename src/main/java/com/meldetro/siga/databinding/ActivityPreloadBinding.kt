// Stand-in for the class view binding (Android Gradle plugin) generates from layout/activity_preload.xml; this build has no Gradle.
package com.meldetro.siga.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import com.google.android.material.appbar.MaterialToolbar
import com.velrolin.cginterior.R

/**
 * Binds the views of layout/activity_preload.xml that the app reads.
 */
class ActivityPreloadBinding private constructor(
    private val rootView: LinearLayout,
    val btnPreloadMore: Button,
    val layoutComplete: LinearLayout,
    val loadingBar: ProgressBar,
    val toolbar: MaterialToolbar,
    val txtCachedCount: TextView,
    val txtDescription: TextView
) : ViewBinding {

    /**
     * The LinearLayout that bind received, which contains all six bound views.
     */
    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * Detached inflate: no parent, and nothing is attached.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityPreloadBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean = false): ActivityPreloadBinding {
            // Inflates with attachToRoot false even when attaching is requested, so the layout's
            // root, not the parent, is returned and handed to bind.
            val root = inflater.inflate(R.layout.activity_preload, parent, false)
            // With attachToParent true and a null parent this step does nothing, and the view
            // stays detached without error.
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /** Throws NullPointerException naming the first required view that is missing. */
        @JvmStatic
        fun bind(view: View): ActivityPreloadBinding {
            // There are six lookups in declaration order, and the first missing id stops binding.
            // A layout lacking both btn_preload_more and toolbar therefore reports
            // btn_preload_more.
            val btnPreloadMore = view.required<Button>(R.id.btn_preload_more)
            val layoutComplete = view.required<LinearLayout>(R.id.layout_complete)
            val loadingBar = view.required<ProgressBar>(R.id.loading_bar)
            val toolbar = view.required<MaterialToolbar>(R.id.toolbar)
            val txtCachedCount = view.required<TextView>(R.id.txt_cached_count)
            val txtDescription = view.required<TextView>(R.id.txt_description)
            // Any root other than a LinearLayout throws ClassCastException here, after all six
            // lookups have passed.
            val root = view as LinearLayout
            // The arguments follow the constructor's parameter order; they are matched by
            // position, not by name.
            return ActivityPreloadBinding(root, btnPreloadMore, layoutComplete, loadingBar, toolbar, txtCachedCount, txtDescription)
        }

        /**
         * Looks among the root's descendants only. On null, the thrown message uses
         * getResourceName, giving the package-qualified id name.
         */
        private fun <T : View> View.required(id: Int): T =
            ViewBindings.findChildViewById(this, id)
                ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))
    }
}
