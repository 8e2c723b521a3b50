// Stand-in for the Google Mobile Ads SDK (not served by any registry here): an obfuscated
// name the app uses as CgCatActivity's view binding.
package com.google.android.gms.internal.ads

import android.view.View

/** The root view [zza], the fragment frame [zzb] and the toolbar [zzc]; callers cast the last two. */
class zzbqe(@JvmField val zza: View, @JvmField val zzb: View, @JvmField val zzc: View)
