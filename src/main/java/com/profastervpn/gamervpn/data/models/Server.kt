/*
 * Pairs a server name with its host, and maps auto-mode values to labels by position: fastest
 * takes the first auto_mode_entries item, random the second.
 */
package com.profastervpn.gamervpn.data.models

import android.content.Context
import com.profastervpn.gamervpn.R

data class Server(val name: String, val host: String) {
    companion object {
        fun getAutoModeEntries(context: Context) = context.resources.getStringArray(R.array.auto_mode_entries)

        fun getAutoModeValues() = arrayOf("fastest", "random")

        /**
         * An unknown mode gives index -1 and throws.
         */
        fun getAutoModeString(context: Context, mode: String) = getAutoModeEntries(context)[getAutoModeValues().indexOf(mode)]
    }
}
