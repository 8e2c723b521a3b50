/*
 * Shows how many pints are cached offline and opens PreloadActivity to fill that cache. onAttach
 * builds the preferences helper and the repository before onCreateView uses them. The start button
 * opens the activity through a launcher registered at construction, and its result goes to
 * PreloadResultCallback.
 */
package com.meldetro.siga.preload

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.velrolin.cginterior.R
import com.meldetro.caga.PreloadResultCallback
import com.meldetro.libconn.database.PintRepository
import com.meldetro.libutils.PrefsHelper
import com.meldetro.siga.databinding.FragmentPreloadBinding
import kotlinx.coroutines.launch

class PreloadFragment : Fragment() {

    private var _binding: FragmentPreloadBinding? = null
    /**
     * Non-null view of _binding; it throws if used before onCreateView sets it.
     */
    private val binding get() = _binding!!

    lateinit var prefs: PrefsHelper
    lateinit var repo: PintRepository

    val sort = "offline"

    override fun onAttach(context: Context) {
        super.onAttach(context)
        prefs = PrefsHelper(context)

        // The app_id and cat_id string resources must hold integers, or toInt throws
        // NumberFormatException.
        repo = PintRepository(
            context.getString(R.string.app_id).toInt(),
            context.getString(R.string.cat_id).toInt(),
            "new"
        )
        // This must run after prefs is set above, because it reads the stored user code from it.
        repo.usercode = prefs.getUsercode()
        repo.localLimit = 50
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentPreloadBinding.inflate(inflater, container, false)

        // The flag is read, but the completion layout is hidden regardless
        prefs.prefs.getBoolean("has_all_pages_offline", false)
        binding.layoutComplete.visibility = View.GONE

        binding.btnPreloadStart.setOnClickListener {
            val intent = Intent(requireContext(), PreloadActivity::class.java)
            preloadLauncher.launch(intent)
        }

        // This runs after _binding is set, because the coroutine writes to binding.
        loadInfo()

        return binding.root
    }

    /**
     * Shows the number of cached pints.
     */
    fun loadInfo() {
        lifecycleScope.launch {
            // The count is read from the PintRepository type, not from the repo instance set up in
            // onAttach.
            val count = PintRepository.countPintsCached()
            binding.txtCachedCount.text = count.toString()
        }
    }

    /**
     * Registering in a property initializer runs during construction, which AndroidX requires to
     * happen before the fragment is created. On return the cached count is refreshed.
     */
    val preloadLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        Log.d("#P#REL", "Finished preloading")
        // The ActivityResult goes to a new PreloadResultCallback built around this fragment.
        PreloadResultCallback(this).onActivityResult(it)
    }

}
