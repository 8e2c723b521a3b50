// Stand-in for the app's backend (https://backend.example, not reachable here): routes the five
// SigaApi calls and the image downloads, and keeps the users' votes.
package com.meldetro.stubs.backend

import com.meldetro.stubs.backend.Catalog.PintData
import com.squareup.moshi.Moshi
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

/**
 * Answers from [catalog]; image URLs start with [baseUrl]. A bad request gets HTTP 200 with
 * success false and a message, an unknown path 404.
 */
class BackendDispatcher(private val catalog: Catalog, private val baseUrl: () -> String) : Dispatcher() {

    /** One user's vote on one pint; [order] grows with each vote, so the newest is the largest. */
    private class Vote(val value: Int, val date: Long, val order: Long)

    private class BadRequest(message: String) : Exception(message)

    private val json = Moshi.Builder().build().adapter(Any::class.java)

    /** user_code -> pint id -> vote */
    private val votes = HashMap<String, HashMap<Int, Vote>>()
    private var voteCount = 0L

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl ?: return MockResponse().setResponseCode(404)
        val segments = url.pathSegments
        if (request.method == "GET" && segments.size == 3 && segments[0] == "siga" && segments[1] == "images") {
            return image(segments[2])
        }
        val params: (String) -> String? =
            if (request.method == "POST") "http://form/?${request.body.readUtf8()}".toHttpUrl()::queryParameter
            else url::queryParameter
        val answer = try {
            when ("${request.method} ${url.encodedPath}") {
                "GET /siga/api3/app/cat" -> cats(number(params, "app_id"))
                "GET /siga/api3/app/pint" -> {
                    val appId = number(params, "app_id")
                    val cats = catalog.cats.filter { it.app_id == appId }.map { it.id }
                    pints(params, catalog.pints.filter { it.cat_id in cats })
                }
                "GET /siga/api3/cat/pint" -> {
                    val catId = number(params, "cat_id")
                    pints(params, catalog.pints.filter { it.cat_id == catId })
                }
                "POST /siga/api3/pint/rating" -> rate(params)
                "GET /siga/api3/config" -> {
                    number(params, "cat_id")
                    mapOf(
                        "success" to true, "message" to "",
                        "ad_inline_start" to catalog.ads.ad_inline_start,
                        "ad_inline_step" to catalog.ads.ad_inline_step,
                        "ad_interstitial_minute" to catalog.ads.ad_interstitial_minute
                    )
                }
                else -> return MockResponse().setResponseCode(404)
            }
        } catch (e: BadRequest) {
            mapOf("success" to false, "message" to e.message)
        }
        return MockResponse()
            .setHeader("Content-Type", "application/json; charset=utf-8")
            .setBody(json.toJson(answer))
    }

    /** The categories of app [appId], in the data file's order (by id). */
    private fun cats(appId: Int): Map<String, Any?> = mapOf(
        "sort" to "title", "success" to true, "message" to "",
        "page" to 1, "has_next" to false, "has_prev" to false,
        "cats" to catalog.cats.filter { it.app_id == appId }.map {
            mapOf(
                "id" to it.id, "app_id" to it.app_id, "title" to it.title, "descr" to it.descr,
                "image_url" to imageUrl(it.image), "fav_date" to 0L
            )
        }
    )

    /** One page of [pool] in the order of the sort parameter, with the user's votes. */
    private fun pints(params: (String) -> String?, pool: List<PintData>): Map<String, Any?> {
        val sort = text(params, "sort")
        val page = number(params, "page")
        val perPage = number(params, "per_page")
        val mine = votes[text(params, "user_code")].orEmpty()
        if (page < 1 || perPage < 1) throw BadRequest("page and per_page must be 1 or more")
        val sorted = when (sort) {
            "hot" -> pool.sortedWith(compareByDescending<PintData> { it.rating_trend }.thenByDescending { it.id })
            // The preload screen asks for the pints to cache first: the newest.
            "new", "preload" -> pool.sortedByDescending { it.id }
            "fav" -> pool.filter { mine[it.id]?.value == 1 }.sortedByDescending { mine.getValue(it.id).order }
            else -> throw BadRequest("Unknown sort: $sort")
        }
        val from = (page - 1).toLong() * perPage
        val shown = sorted.drop(minOf(from, sorted.size.toLong()).toInt()).take(perPage)
        return mapOf(
            "sort" to sort, "success" to true, "message" to "",
            "page" to page, "has_next" to (from + perPage < sorted.size), "has_prev" to (page > 1),
            "has_visible" to true,
            "pints" to shown.map {
                val vote = mine[it.id]
                mapOf(
                    "id" to it.id, "cat_id" to it.cat_id, "media_type" to it.media_type, "media_url" to "",
                    "title" to it.title, "descr" to it.descr, "my_vote" to (vote?.value ?: 0),
                    "width" to it.width, "height" to it.height, "image_url" to imageUrl(it.image),
                    "rating_value" to it.rating_value, "rating_trend" to it.rating_trend,
                    "rating_date" to (vote?.date ?: 0L)
                )
            }
        )
    }

    /** Stores the vote and moves the pint's rating by the change from the user's previous vote. */
    private fun rate(params: (String) -> String?): Map<String, Any?> {
        val pintId = number(params, "pint_id")
        val value = number(params, "my_vote")
        val user = text(params, "user_code")
        if (value !in -1..1) throw BadRequest("my_vote must be -1, 0 or 1, not $value")
        val pint = catalog.pints.find { it.id == pintId } ?: throw BadRequest("Unknown pint: $pintId")
        val mine = votes.getOrPut(user) { HashMap() }
        pint.rating_value += value - (mine[pintId]?.value ?: 0)
        val vote = Vote(value, System.currentTimeMillis() / 1000, ++voteCount)
        mine[pintId] = vote
        return mapOf(
            "pint_id" to pintId, "success" to true, "message" to "",
            "rating_value" to pint.rating_value, "rating_trend" to pint.rating_trend,
            "rating_date" to vote.date, "my_vote" to value
        )
    }

    private fun image(name: String): MockResponse {
        val bytes = if (name.endsWith(".png") && '/' !in name) Catalog.resource("images/$name") else null
        return if (bytes == null) MockResponse().setResponseCode(404)
        else MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(bytes))
    }

    private fun imageUrl(file: String) = "${baseUrl()}/siga/images/$file"

    private fun text(params: (String) -> String?, name: String): String =
        params(name)?.takeIf { it.isNotEmpty() } ?: throw BadRequest("Missing parameter: $name")

    private fun number(params: (String) -> String?, name: String): Int =
        text(params, name).toIntOrNull() ?: throw BadRequest("Parameter $name is not a number: ${params(name)}")
}
