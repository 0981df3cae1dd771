// Stand-in for the consent library: the stored consent status, no form.
package com.google.android.ump

import android.content.Context

object UserMessagingPlatform {
    fun getConsentInformation(context: Context) = ConsentInformation(context)
}

/**
 * Offers no requestConsentInfoUpdate or consent form, unlike the real ConsentInformation.
 */
class ConsentInformation(context: Context) {
    private val preferences = context.getSharedPreferences("consent", Context.MODE_PRIVATE)

    val consentStatus get() = preferences.getInt("consent_status", 0)

    fun reset() = preferences.edit().remove("consent_status").apply()
}
