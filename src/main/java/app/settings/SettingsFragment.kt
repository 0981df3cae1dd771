/*
 * Builds the settings screen from R.xml.preferences, fills its list choices and summaries from
 * stored values, and reacts when those values change. onCreatePreferences inflates and attaches
 * the screen first, then sets the labels. onSharedPreferenceChanged refreshes the matching summary
 * and applies side effects: the display mode, the app locale with an activity restart, or the
 * persistent notification. That listener is registered in onResume and removed in onPause, so it
 * only sees changes made while the fragment is resumed. Clicks on three keys are handled here, and
 * every other click goes to the base class.
 */
package app.settings

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.core.app.NotificationManagerCompat
import androidx.core.os.ConfigurationCompat
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceScreen
import androidx.preference.SeekBarPreference
import base.BasePreferenceFragment
import com.google.android.ump.UserMessagingPlatform
import com.profastervpn.gamervpn.R
import com.profastervpn.gamervpn.activities.MainActivity
import com.profastervpn.gamervpn.data.models.Server
import com.profastervpn.gamervpn.helpers.AdsManager
import com.takisoft.preferencex.PreferenceCategory
import java.util.Locale
import localization.LocaleHelper
import screens.ScreenInfo
import service.ServiceState
import strings.StringDecoder
import util.AppPreferences
import util.DisplayModes
import util.LanguageOptions
import util.NotificationHelper

class SettingsFragment : BasePreferenceFragment(), ScreenInfo, SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Also returned by toString, so logging the fragment prints this tag.
     */
    override val screenTag = "PreferencesFragment"
    override val title: Int
        get() = R.string.settings

    /**
     * Held as a Lazy and read through .value in getDisplayModePref, so the lookup runs on first
     * use, after the screen is attached.
     */
    private val displayModePref =
        lazy { findPreference("display_mode") as ListPreference? }
    private val autoModePref = lazy { findPreference("auto_mode") as ListPreference? }
    /**
     * Evaluated once, so if the key is missing on first access this stays null for the fragment's
     * life and the summary update does nothing.
     */
    private val reconnectTimeoutPref by lazy {
        findPreference("reconnect_timeout") as SeekBarPreference?
    }
    private val reconnectRetriesPref by lazy {
        findPreference("reconnect_retries") as SeekBarPreference?
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // preferenceManager is dereferenced with !! below, so this must run after super.onCreate
        // has set it; otherwise it fails here with a clear message.
        if (this.preferenceManager == null) {
            throw RuntimeException("This should be called after super.onCreate.")
        }
        val screen = preferenceManager!!.inflateFromResource(requireContext(), R.xml.preferences, null)
        // A null rootKey shows the whole inflated tree. Otherwise the key must name a nested
        // PreferenceScreen, or an IllegalArgumentException is thrown.
        val prefScreen: PreferenceScreen? = if (rootKey == null) {
            screen
        } else {
            val preference = screen.findPreference(rootKey)
            if (preference is PreferenceScreen) {
                preference
            } else {
                throw IllegalArgumentException(
                    "Preference object with key " + rootKey +
                        " is not a PreferenceScreen"
                )
            }
        }
        // Attach the inflated screen and schedule binding of its preferences
        run {
            val hadPreferenceScreen = preferenceManager!!.preferenceScreen
            // This is an identity check, so attaching the same screen again does nothing, and the
            // old screen gets onDetached() only when it is replaced.
            val changed = prefScreen !== hadPreferenceScreen
            if (changed) {
                hadPreferenceScreen?.onDetached()
                preferenceManager!!.preferenceScreen = prefScreen
            }
            // Binding is only requested when a non-null screen was newly attached.
            if (changed && prefScreen != null) {
                mHavePrefs = true
                // The message is sent only once mInitDone is set and no message 1 is already
                // queued, so repeated calls add at most one pending message from here.
                if (mInitDone && !mHandler.hasMessages(1)) {
                    mHandler.obtainMessage(1).sendToTarget()
                }
            }
        }
        // Both summaries are set here because the change listener only covers later edits.
        updateReconnectTimeoutSummary()
        updateReconnectRetriesSummary()

        // The fragment must be hosted by MainActivity, otherwise this cast throws
        // ClassCastException.
        val activity = activity as MainActivity
        AdsManager.getInstance()
        // Ads and GDPR options are shown unless the stored consent status equals 1
        if (UserMessagingPlatform.getConsentInformation(activity).consentStatus != 1) {
            val adsCategory = findPreference("ads_category") as PreferenceCategory?
            adsCategory?.isVisible = true
            val resetGdpr = findPreference("reset_gdpr")
            resetGdpr?.isVisible = true
        }

        run {
            val langPref = findPreference("lang") as ListPreference?
            if (langPref != null) {
                val context = requireContext()
                // Entries and entryValues come from the same list in the same order, so the label
                // at index i always belongs to the code at index i.
                langPref.entries =
                    LanguageOptions.languages.map {
                        LanguageOptions.languageName(context, it)
                    }.toTypedArray()
                langPref.entryValues = LanguageOptions.languages.toTypedArray()
                // The summary shows the name of the currently saved language, not the language of
                // the UI.
                langPref.summary = getString(R.string.lang_summary, LanguageOptions.languageName(context, AppPreferences.language()))
            }
        }

        getAutoModePref()?.entries = Server.getAutoModeEntries(requireContext())
        getAutoModePref()?.entryValues = Server.getAutoModeValues()
        updateAutoModeSummary()

        run {
            val preference = getDisplayModePref()
            if (preference != null) {
                val context = requireContext()
                preference.entries =
                    DisplayModes.modes.entries.map { context.getString(it.value) }.toTypedArray()
                preference.entryValues = DisplayModes.modes.keys.toTypedArray()
            }
            val displayMode = AppPreferences.savedDisplayMode()
            // With no saved mode, the summary keeps whatever the XML declared.
            displayMode?.let { updateDisplayModeSummary(it) }
        }
    }

    fun getAutoModePref(): ListPreference? {
        return autoModePref.value
    }

    fun updateAutoModeSummary() {
        val preference = getAutoModePref()
        if (preference != null) {
            preference.summary = getString(R.string.auto_mode_summary, Server.getAutoModeString(requireContext(), AppPreferences.autoMode()))
        }
    }

    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        val key = preference.key
        if (key != null) {
            when (key) {
                "go_to_vpn_settings" -> {
                    val context = activity
                    if (context != null) {
                        try {
                            // If no activity handles the VPN settings intent, a short toast is
                            // shown instead of crashing.
                            context.startActivity(Intent("android.settings.VPN_SETTINGS"))
                        } catch (ex: ActivityNotFoundException) {
                            Toast.makeText(context, R.string.no_app_event, Toast.LENGTH_SHORT)
                                .show()
                        }
                    }
                    return true
                }

                "go_to_info_page_key" -> {
                    val context = activity
                    if (context != null) {
                        try {
                            val intent = Intent(
                                "android.settings.APPLICATION_DETAILS_SETTINGS"
                            )
                            // The package: URI opens this app's own details page. On
                            // ActivityNotFoundException the general list of apps is opened
                            // instead.
                            intent.data = Uri.parse("package:" + context.packageName)
                            context.startActivity(intent)
                        } catch (ex: ActivityNotFoundException) {
                            context.startActivity(
                                Intent(
                                    "android.settings.MANAGE_APPLICATIONS_SETTINGS"
                                )
                            )
                        }
                    }
                    return true
                }

                "reset_gdpr" -> {
                    val activity = activity as MainActivity
                    AdsManager.getInstance().resetConsent(activity)
                    return true
                }
            }
        }
        // Any other key, including a null key, gets the default handling.
        return super.onPreferenceTreeClick(preference)
    }

    fun updateReconnectTimeoutSummary() {
        val preference = reconnectTimeoutPref
        if (preference != null) {
            // Reads the int under the key from StringDecoder.decode, falling back to 8 when it is
            // absent, so a fresh install shows the summary formatted with 8.
            val timeout = AppPreferences.prefs().getInt(StringDecoder.decode(-19419531361491L), 8)
            preference.summary = this.getString(R.string.reconnect_timeout_summary, timeout)
        }
    }

    fun updateReconnectRetriesSummary() {
        val preference = reconnectRetriesPref
        if (preference != null) {
            preference.summary = this.getString(R.string.reconnect_retries_summary, AppPreferences.reconnectRetries())
        }
    }

    fun getDisplayModePref(): ListPreference? {
        return displayModePref.value
    }

    fun updateDisplayModeSummary(mode: String?) {
        val preference = getDisplayModePref()
        if (preference != null) {
            // A null mode or one missing from DisplayModes.modes falls back to the default_mode
            // label. For example, "foo" shows that default label.
            val label = this.getString(DisplayModes.modes[mode] ?: R.string.default_mode)
            preference.summary = getString(R.string.display_mode_summary, label)
        }
    }

    override fun onSharedPreferenceChanged(sp: SharedPreferences, key: String?) {
        when (key) {
            "display_mode" -> {
                // If the key is missing this reads "default", which DisplayModes.setMode then
                // receives.
                val mode = sp.getString("display_mode", "default")
                updateDisplayModeSummary(mode)
                DisplayModes.setMode(mode)
            }

            "auto_mode" -> updateAutoModeSummary()
            "lang" -> {
                val activity = activity as MainActivity
                val lang = sp.getString("lang", "default")
                // A blank value or "default" follows the first system locale. Any other code, such
                // as "de", becomes Locale("de") with an empty country, and that empty country is
                // stored below.
                val locale: Locale = if (lang.isNullOrBlank() || lang == "default") {
                    ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0]
                } else {
                    Locale(lang)
                }
                // Persist the chosen locale, apply it and restart the activity
                val localeDelegate = activity.localeDelegate
                val sharedPreferences =
                    activity.getSharedPreferences(LocaleHelper::class.java.name, Context.MODE_PRIVATE)
                // apply() writes asynchronously, which is enough here because the locale is also
                // set in memory before recreate.
                sharedPreferences.edit()
                    .putString("Locale.Helper.Selected.Language", locale.language)
                    .putString("Locale.Helper.Selected.Country", locale.country)
                    .apply()
                Locale.setDefault(locale)
                LocaleHelper.applyLocale(activity, locale)
                localeDelegate.locale = locale
                // The activity is recreated so the new locale reloads every string, including this
                // screen's.
                activity.recreate()
            }

            "reconnect_timeout" -> updateReconnectTimeoutSummary()
            "reconnect_retries" -> updateReconnectRetriesSummary()
            "persistent_notif" -> {
                // A missing value counts as true, so the notification is shown by default.
                if (sp.getBoolean("persistent_notif", true)) {
                    NotificationHelper.show(
                        requireContext(),
                        MainActivity::class.java
                    )
                } else {
                    val context = requireContext()
                    // The notification is cancelled only while the service is not running, so
                    // turning the option off leaves it in place during an active service.
                    if (!ServiceState.isRunning()) {
                        NotificationManagerCompat.from(context).cancel(6)
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Paired with onPause, so the listener is never registered twice and does not outlive the
        // visible screen.
        preferenceManager.sharedPreferences?.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onPause() {
        super.onPause()

        preferenceManager.sharedPreferences?.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun toString(): String {
        return this.screenTag
    }
}
