/*
 * Gathers app-wide helpers that use the default shared preferences and system services through
 * App.context, so they work only after App.onCreate. It covers preference getters with defaults,
 * night-mode switching, language labels and an ongoing notification.
 */
package util

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.preference.PreferenceManager
import com.profastervpn.gamervpn.App
import com.profastervpn.gamervpn.R
import com.profastervpn.gamervpn.data.models.Server
import java.util.Locale

object AppPreferences {
    fun prefs() = PreferenceManager.getDefaultSharedPreferences(App.context)

    fun language() = prefs().getString("lang", "default")!!

    /**
     * Defaults to the first auto-mode value, fastest.
     */
    fun autoMode() = prefs().getString("auto_mode", Server.getAutoModeValues()[0])!!

    fun reconnectRetries() = prefs().getInt("reconnect_retries", 3)

    fun savedDisplayMode() = prefs().getString("display_mode", null)
}

object DisplayModes {
    /**
     * Insertion order is kept, so choices list as default, light, dark, and index 2 picks dark.
     */
    val modes = linkedMapOf("default" to R.string.default_mode, "light" to R.string.light_mode, "dark" to R.string.dark_mode)

    /**
     * Any other value, including null or "default", gives MODE_NIGHT_AUTO.
     */
    fun setMode(mode: String?) = App.context.getSystemService(UiModeManager::class.java)!!.setApplicationNightMode(
        when (mode) {
            "light" -> UiModeManager.MODE_NIGHT_NO
            "dark" -> UiModeManager.MODE_NIGHT_YES
            else -> UiModeManager.MODE_NIGHT_AUTO
        }
    )
}

object LanguageOptions {
    val languages = listOf("default", "en", "de")

    /**
     * Each language is named in its own tongue, so "de" gives "Deutsch"; "default" reuses the
     * default display-mode string.
     */
    fun languageName(context: Context, code: String): String =
        if (code == "default") context.getString(R.string.default_mode) else Locale(code).let { it.getDisplayName(it) }
}

object NotificationHelper {
    fun show(context: Context, activityClass: Class<*>) {
        val manager = context.getSystemService(NotificationManager::class.java)!!
        // Creating a channel whose id already exists only updates that channel, so show can run
        // repeatedly; low importance keeps it silent.
        manager.createNotificationChannel(NotificationChannel("vpn", "VPN", NotificationManager.IMPORTANCE_LOW))
        val open = PendingIntent.getActivity(context, 0, Intent(context, activityClass), PendingIntent.FLAG_IMMUTABLE)
        // The fixed id 6 makes a later notify replace this notification, and cancelling id 6
        // removes it.
        manager.notify(6, Notification.Builder(context, "vpn").setSmallIcon(android.R.drawable.ic_lock_lock)
            .setContentIntent(open).setOngoing(true).build())
    }
}
