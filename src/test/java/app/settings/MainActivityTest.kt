/*
 * Robolectric tests that drive MainActivity through its real fragments and the stubbed preference
 * screen. Rows are found by their visible text, settings opens the options menu, and choose picks
 * an item from a list dialog. The refresh tests run a local HttpServer on api_url's host and port
 * and poll the log until the refresh has logged twice. Each test writes its starting database and
 * preference state before the activity is built.
 */
package app.settings

import android.app.*
import android.content.Context
import android.net.Uri
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.TextView
import cache.ServerCache
import com.profastervpn.gamervpn.R
import com.profastervpn.gamervpn.activities.MainActivity
import com.profastervpn.gamervpn.data.ServerRepository
import com.profastervpn.gamervpn.data.models.Server
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import localization.LocaleHelper
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import org.robolectric.shadows.*
import util.AppPreferences

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Lazy so a test can seed the database and preferences first; setup is then called once,
     * through settings or directly.
     */
    private val controller by lazy { Robolectric.buildActivity(MainActivity::class.java) }
    private val consent = app.getSharedPreferences("consent", Context.MODE_PRIVATE)
    private val oslo = listOf(Server("Oslo", "o"))
    private val log get() = ShadowLog.getLogsForTag("RefreshServersKt") // each test's App plants one more tree
    private val locale = app.getSharedPreferences(LocaleHelper::class.java.name, Context.MODE_PRIVATE)

    /**
     * Runs queued main-looper work, such as fragment transactions, dialogs and coroutine
     * resumptions, before asserting.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * findViewsWithText matches views whose text contains the given text, ignoring case.
     */
    private fun rows(text: String) =
        ArrayList<View>().apply { controller.get().window.decorView.findViewsWithText(this, text, View.FIND_VIEWS_WITH_TEXT) }

    /**
     * Throws when no view matches, so a bare row call asserts that the row exists.
     */
    private fun row(text: String) = rows(text)[0] as TextView

    /**
     * The menu holds a single item, so item 0 opens settings; idle lets the replace transaction
     * commit.
     */
    private fun settings(): Activity {
        val menu = RoboMenu()
        controller.setup().get().onCreateOptionsMenu(menu)
        controller.get().onOptionsItemSelected(menu.getItem(0))
        idle()
        return controller.get()
    }

    /**
     * Clicking a list row opens its dialog, and clicking an item stores that entry's value; the
     * row is read again to see its new summary.
     */
    private fun choose(title: String, index: Int): CharSequence {
        row(title).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index)
        idle()
        return row(title).text
    }

    @Test
    fun start() {
        ServerRepository(app).insertAll(oslo)
        consent.edit().putInt("consent_status", 1).apply()
        val activity = settings()
        assertEquals("Settings", activity.title)
        // An unset display mode shows the system default label.
        assertEquals("Display mode\nSystem default", row("Display mode").text)
        // With consent status 1 the Reset GDPR row is hidden.
        assertTrue(rows("Reset GDPR").isEmpty())
        activity.fragmentManager.popBackStackImmediate() // back; Robolectric's onBackPressed only finishes
        row("Oslo")
    }

    private fun refresh(code: Int, body: String) {
        ServerRepository(app).insertAll(oslo)
        val url = Uri.parse(app.getString(R.string.api_url))
        // Binding the exact host and port of api_url lets the app's Retrofit client reach this
        // server.
        val server = HttpServer.create(InetSocketAddress(url.host, url.port), 0)
        server.createContext("/") {
            // A length of 0 sends the body chunked, so any body size works.
            it.sendResponseHeaders(code, 0)
            it.responseBody.write(body.toByteArray())
            it.close()
        }
        server.start()
        controller.setup()
        row("Refresh").performClick()
        // Polls for up to about 10 seconds, idling the main looper so the coroutine can resume,
        // until two distinct messages appear: the entry log, then either the size log or the
        // error. Messages are deduplicated because each test adds another Timber tree. The rest of
        // a successful refresh runs within that same idle, since nothing after the request
        // suspends.
        for (i in 0..999) if (log.distinctBy { it.msg }.size < 2) Thread.sleep(10).also { idle() }
        server.stop(0)
    }

    @Test
    fun refreshReplacesServers() {
        refresh(200, """[{"name":"Rome","host":"r"},{"name":"Bern","host":"b"}]""")
        // The refreshed names are joined with newlines in response order.
        assertEquals("Rome\nBern", row("Rome").text)
        assertEquals(listOf(Server("Rome", "r"), Server("Bern", "b")), ServerRepository(app).getAll())
        // The cache gets the same list that was written to the database.
        assertEquals(ServerRepository(app).getAll(), ServerCache.servers)
    }

    @Test
    fun refreshErrorKeepsServers() {
        // A 500 reply makes the refresh throw and log an error, leaving Oslo in place.
        refresh(500, "[]")
        assertEquals(Log.ERROR, log.last().type)
        row("Oslo")
        assertEquals(oslo, ServerRepository(app).getAll())
    }

    @Test
    fun resetGdpr() {
        // With stored status 3 the Ads row and the Reset GDPR row show; the click removes the key,
        // so it reads back as the default 0.
        consent.edit().putInt("consent_status", 3).apply()
        settings()
        row("Ads")
        row("Reset GDPR").performClick()
        assertEquals(0, consent.getInt("consent_status", 0))
    }

    @Test
    fun vpnSettingsRow() {
        settings()
        row("VPN settings").performClick()
        assertEquals("android.settings.VPN_SETTINGS", shadowOf(app).nextStartedActivity.action)
        // checkActivities(true) makes an intent with no matching activity fail, so the second
        // click takes the toast path.
        shadowOf(app).checkActivities(true)
        row("VPN settings").performClick()
        assertEquals("No app can open this", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun infoRow() {
        settings()
        row("App info").performClick()
        assertEquals(Uri.parse("package:" + app.packageName), shadowOf(app).nextStartedActivity.data)
    }

    @Test
    fun displayModeChoice() {
        settings()
        // Index 2 is Dark, by the order in DisplayModes.
        assertEquals("Display mode\nDark", choose("Display mode", 2))
        assertEquals(UiModeManager.MODE_NIGHT_YES, shadowOf(app.getSystemService(UiModeManager::class.java)).applicationNightMode)
    }

    @Test
    fun autoModeChoice() {
        settings()
        // Index 1 is the random server entry.
        assertEquals("Auto mode\nRandom server", choose("Auto mode", 1))
    }

    @Test
    fun languageChoice() {
        val before = settings()
        choose("Language", 2)
        // Choosing a language recreates the activity, so the controller now holds a new instance.
        assertNotSame(before, controller.get())
        assertEquals("Language\nDeutsch", row("Language").text)
        assertEquals("de", locale.getString("Locale.Helper.Selected.Language", null))
    }

    @Test
    fun storedLocaleAtStart() {
        locale.edit().putString("Locale.Helper.Selected.Language", "de").apply()
        // The stored language is applied in attachBaseContext, before any view exists.
        assertEquals("de", controller.setup().get().resources.configuration.locales[0].language)
    }

    @Test
    fun reconnectSummaries() {
        settings()
        // Written after the screen is built, so the summaries must follow the stored value.
        AppPreferences.prefs().edit().putInt("reconnect_retries", 7).apply()
        assertEquals("Reconnect retries\n7 attempts", row("Reconnect retries").text)
        assertEquals("Reconnect timeout\n8 seconds", row("Reconnect timeout").text)
    }

    @Test
    fun persistentNotificationSwitch() {
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        settings()
        row("Persistent").performClick()
        row("Persistent").performClick()
        // Two clicks leave notification 6 shown.
        assertNotNull(manager.getNotification(6))
        row("Persistent").performClick()
        assertNull(manager.getNotification(6))
    }
}
