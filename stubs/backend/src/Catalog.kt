// Stand-in for the app's backend (https://backend.example, not reachable here): the data it
// serves, read from the class-path resource backend/catalog.json.
package com.meldetro.stubs.backend

import com.squareup.moshi.Moshi

/**
 * Categories with their pints, and the ad settings of the config call. Each load gives fresh
 * objects, so the ratings a stand-in changes belong to that stand-in only.
 */
class Catalog {
    var ads = Ads()
    var cats: List<CatData> = emptyList()

    /** Every pint of every category. */
    val pints: List<PintData>
        get() = cats.flatMap { it.pints }

    class Ads {
        var ad_inline_start = 0
        var ad_inline_step = 0
        var ad_interstitial_minute = 0
    }

    class CatData {
        var id = 0
        var app_id = 0
        var title = ""
        var descr = ""
        /** File name in backend/images/. */
        var image = ""
        var pints: List<PintData> = emptyList()
    }

    class PintData {
        var id = 0
        /** Not in the file: the id of the category that holds it. */
        @Transient var cat_id = 0
        var title = ""
        var descr = ""
        /** File name in backend/images/. */
        var image = ""
        var width = 0
        var height = 0
        var media_type = 1
        var rating_value = 0
        var rating_trend = 0.0
    }

    companion object {
        fun load(): Catalog {
            val text = resource("catalog.json")!!.toString(Charsets.UTF_8)
            val catalog = Moshi.Builder().build().adapter(Catalog::class.java).fromJson(text)!!
            for (cat in catalog.cats) cat.pints.forEach { it.cat_id = cat.id }
            return catalog
        }

        /** The bytes of class-path resource backend/[name], or null when there is none. */
        fun resource(name: String): ByteArray? =
            Catalog::class.java.classLoader.getResource("backend/$name")?.readBytes()
    }
}
