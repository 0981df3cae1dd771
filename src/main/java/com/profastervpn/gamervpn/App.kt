/*
 * Stores the Application in a static context for AppPreferences and DisplayModes, and plants
 * Timber's debug tree; reading context before onCreate throws.
 */
package com.profastervpn.gamervpn

import android.app.Application
import android.content.Context
import timber.log.Timber

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        context = this
        Timber.plant(Timber.DebugTree())
    }

    companion object {
        lateinit var context: Context
    }
}
