/*
 * Keeps the last refreshed server list in process memory; it stays empty until update first
 * replaces it.
 */
package cache

import android.content.Context
import com.profastervpn.gamervpn.data.models.Server

object ServerCache {
    var servers = emptyList<Server>()

    fun update(context: Context, list: List<Server>) {
        servers = list
    }
}
