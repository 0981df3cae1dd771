package api

import android.content.Context
import com.profastervpn.gamervpn.R
import com.profastervpn.gamervpn.data.models.Server
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

class ApiClient(private val baseUrl: String) {
    class Response(private val code: Int, val b: List<Server>?) {
        fun a() = code in 200..299
    }

    suspend fun getServers() = withContext(Dispatchers.IO) {
        val connection = URL(baseUrl + "servers.json").openConnection() as HttpURLConnection
        Response(connection.responseCode, runCatching {
            val array = JSONArray(connection.inputStream.use { it.reader().readText() })
            List(array.length()) { array.getJSONObject(it).run { Server(getString("name"), getString("host")) } }
        }.getOrNull())
    }

    companion object {
        fun create(context: Context) = ApiClient(context.getString(R.string.api_url))
    }
}
