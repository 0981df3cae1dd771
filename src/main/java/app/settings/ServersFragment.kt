/*
 * Shows the stored server names under a Refresh button. The button launches refreshServers in a
 * main-thread coroutine scope that is made in onCreateView and cancelled in onDestroyView, so each
 * view gets its own scope.
 */
package app.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.profastervpn.gamervpn.R
import com.profastervpn.gamervpn.data.ServerRepository
import com.profastervpn.gamervpn.data.models.Server
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import screens.ScreenInfo

class ServersFragment : Fragment(), ScreenInfo {
    override val screenTag = "ServersFragment"
    override val title = R.string.servers
    /**
     * Lazy because requireContext works only once the fragment is attached; every later access
     * reuses this one helper.
     */
    val serverRepository by lazy { ServerRepository(requireContext()) }
    private var scope = MainScope()
    private lateinit var names: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): LinearLayout {
        // A cancelled scope can't launch again, so a view rebuilt when the back stack pops needs a
        // fresh one.
        scope = MainScope()
        val refresh = Button(requireContext())
        refresh.text = "Refresh"
        refresh.setOnClickListener { scope.launch { refreshServers() } }
        names = TextView(requireContext())
        // Reads the database on the main thread so the list is filled before the view first shows.
        updateServers(serverRepository.getAll())
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            addView(refresh)
            addView(names)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        scope.cancel()
    }

    /**
     * Works only after onCreateView has set names; an empty list gives empty text.
     */
    fun updateServers(list: List<Server>) {
        names.text = list.joinToString("\n") { it.name }
    }
}
