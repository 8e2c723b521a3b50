// Stand-in for the Google Mobile Ads SDK (not served by any registry here): an obfuscated
// class the app only constructs.
package com.google.android.gms.internal.measurement

class zzlz
