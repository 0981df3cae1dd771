// Stand-in for androidx ConfigurationCompat.
package androidx.core.os

import android.content.res.Configuration

object ConfigurationCompat {
    fun getLocales(configuration: Configuration) = configuration.locales
}
