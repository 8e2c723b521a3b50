/*
 * Reloads the preload fragment's info when a launched activity returns, but only when the
 * fragment's repo is non-null; the result's contents are not read.
 */
package com.meldetro.caga

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

import com.meldetro.siga.preload.PreloadFragment

class PreloadResultCallback(private val fragment: PreloadFragment) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        if (fragment.repo != null) {
            fragment.loadInfo()
        }
    }
}
