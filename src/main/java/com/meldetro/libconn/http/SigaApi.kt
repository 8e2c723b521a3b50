/*
 * Declares the backend's Retrofit endpoints and builds a client for them. The GET calls fetch
 * category config, an app's categories, and item pages for an app or a category; the page calls
 * take a sort string plus page and per_page. A form-encoded POST sends a vote. createService wires
 * an OkHttp client into Retrofit with a Moshi converter, so JSON bodies map onto the model
 * classes. The client has 10-second connect and read timeouts and a logging interceptor that logs
 * nothing.
 */
package com.meldetro.libconn.http

import com.squareup.moshi.Moshi
import com.meldetro.libconn.model.CatConfig
import com.meldetro.libconn.model.CatPage
import com.meldetro.libconn.model.PintPage
import com.meldetro.libconn.model.Rating
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface SigaApi {

    @GET("/siga/api3/config")
    fun getCatConfig(@Query("cat_id") catId: Int?): Call<CatConfig>

    @GET("/siga/api3/app/cat")
    fun getAppCat(@Query("app_id") appId: Int?): Call<CatPage>

    @GET("/siga/api3/app/pint")
    fun getAppPint(@Query("sort") sort: String, @Query("app_id") appId: Int?,
                   @Query("page") page: Int?, @Query("per_page") per_page: Int?,
                   @Query("user_code") code: String): Call<PintPage>

    @GET("/siga/api3/cat/pint")
    fun getCatPint(@Query("sort") sort: String, @Query("cat_id") catId: Int?,
                   @Query("page") page: Int?, @Query("per_page") per_page: Int?,
                   @Query("user_code") code: String): Call<PintPage>

    @POST("/siga/api3/pint/rating")
    @FormUrlEncoded
    fun postRating(@Field("pint_id") pintId: Int, @Field("my_vote") myVote: Int,
                   @Field("user_code") code: String): Call<Rating>

    companion object {
        fun createService(): SigaApi {
            val logging = HttpLoggingInterceptor()
            // NONE logs nothing: even the request line carries the user_code value.
            logging.level = HttpLoggingInterceptor.Level.NONE

            val okHttpClient = OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)

            okHttpClient.addInterceptor(logging)

            return Retrofit.Builder()
                    .baseUrl(System.getProperty("siga.api.url", "https://backend.example"))
                    .client(okHttpClient.build())
                    .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().build()))
                    .build()
                    .create(SigaApi::class.java)
        }
    }
}
