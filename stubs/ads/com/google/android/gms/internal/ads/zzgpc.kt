// Stand-in for the Google Mobile Ads SDK (not served by any registry here): an obfuscated
// supertype the app names; it has no members.
package com.google.android.gms.internal.ads

interface zzgpc
