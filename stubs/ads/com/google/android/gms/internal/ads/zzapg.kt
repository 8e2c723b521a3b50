// Stand-in for the Google Mobile Ads SDK (not served by any registry here): an obfuscated
// interface the app implements (kotlinx.coroutines.internal.Symbol).
package com.google.android.gms.internal.ads

interface zzapg {
    fun zza(encryptedBlock: ByteArray, outBuffer: ByteArray)
}
