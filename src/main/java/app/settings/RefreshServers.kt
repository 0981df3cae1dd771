/*
 * Downloads the server list and, only when the reply is successful with a non-null body, replaces
 * the database rows, the fragment's text and ServerCache, in that order. Any exception from the
 * request, from parsing or from storage is logged and then dropped.
 */
package app.settings

import api.ApiClient
import cache.ServerCache
import com.profastervpn.gamervpn.data.models.Server
import timber.log.Timber

suspend fun ServersFragment.refreshServers() {
    Timber.d("Call from refresh.onClick->viewLifecycleOwner")
    try {
        // Retrofit's suspend call does not block the main-thread scope that launches this, and it
        // builds a new client for each refresh.
        val response = ApiClient.create(requireContext()).getServers()
        val sList: List<Server>? = response.body()

        // A failed response or a null list throws, and the catch only logs it, so stored servers
        // stay untouched on failure.
        if (response.isSuccessful && sList != null) {
            val size = sList.size
            Timber.d("Updating servers in database. Size = $size")
        } else throw Exception("Error while loading servers list")

        // The stored list is replaced completely, and an empty response list leaves it empty.
        serverRepository.clearAll()
        serverRepository.insertAll(sList)
        updateServers(sList)
        ServerCache.update(requireContext(), sList)
    } catch (ex: Exception) {
        Timber.e(ex, "updateServers error")
    }
}
