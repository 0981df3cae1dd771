/*
 * Applies a saved language to a context's resources before an activity attaches it. LocaleDelegate
 * reads language and country from a private preferences file named after LocaleHelper's class, and
 * it leaves locale null and changes nothing when no language is stored.
 */
package localization

import android.content.Context
import java.util.Locale

object LocaleHelper {
    fun applyLocale(context: Context, locale: Locale) {
        val configuration = context.resources.configuration
        configuration.setLocale(locale)
        context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
    }
}

class LocaleDelegate {
    var locale: Locale? = null

    fun attach(base: Context) {
        val stored = base.getSharedPreferences(LocaleHelper::class.java.name, Context.MODE_PRIVATE)
        val language = stored.getString("Locale.Helper.Selected.Language", null) ?: return
        // A missing country gives an empty string, so a stored "de" alone becomes Locale("de",
        // "").
        locale = Locale(language, stored.getString("Locale.Helper.Selected.Country", "")!!)
        LocaleHelper.applyLocale(base, locale!!)
    }
}
