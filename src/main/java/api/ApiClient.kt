/*
 * Declares the Retrofit call that fetches servers.json and has Gson decode the body into a list of
 * Server objects.
 */
package api

import android.content.Context
import com.profastervpn.gamervpn.R
import com.profastervpn.gamervpn.data.models.Server
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET

interface ApiClient {
    @GET("servers.json")
    suspend fun getServers(): Response<List<Server>>

    companion object {
        // A new client is built on every call, and Retrofit throws if the api_url string does not
        // end in a slash.
        fun create(context: Context): ApiClient = Retrofit.Builder().baseUrl(context.getString(R.string.api_url))
            .addConverterFactory(GsonConverterFactory.create()).build().create(ApiClient::class.java)
    }
}
