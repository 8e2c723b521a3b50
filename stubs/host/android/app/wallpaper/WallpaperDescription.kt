// Part of the host stand-in: android.app.wallpaper.WallpaperDescription (API 36), absent from the SDK 35
// android-all that the tests run on: Robolectric 4.18.1's ShadowWallpaperManager names it in its
// method signatures, so WallpaperManager cannot initialize without it.
package android.app.wallpaper

/**
 * Empty, unlike the API 36 platform class.
 */
class WallpaperDescription
