/*
 * Shows one screen at a time in the content frame: ServersFragment at first launch, and
 * SettingsFragment pushed onto the back stack by any options-menu item. The title follows the
 * current fragment, which must implement ScreenInfo or the cast throws, and it is set again after
 * each back-stack change. The stored locale is applied before the base context is attached.
 */
package com.profastervpn.gamervpn.activities

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import app.settings.ServersFragment
import app.settings.SettingsFragment
import com.profastervpn.gamervpn.R
import localization.LocaleDelegate
import screens.ScreenInfo

class MainActivity : Activity() {
    val localeDelegate = LocaleDelegate()

    override fun attachBaseContext(base: Context) {
        localeDelegate.attach(base)
        super.attachBaseContext(base)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fragmentManager.addOnBackStackChangedListener { showTitle() }
        // Skipped on recreation because the fragment manager restores the fragment itself;
        // commitNow makes it findable by the showTitle call that follows.
        if (savedInstanceState == null) fragmentManager.beginTransaction().add(android.R.id.content, ServersFragment()).commitNow()
        showTitle()
    }

    private fun showTitle() = setTitle((fragmentManager.findFragmentById(android.R.id.content) as ScreenInfo).title)

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(R.string.settings)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        fragmentManager.beginTransaction().replace(android.R.id.content, SettingsFragment()).addToBackStack(null).commit()
        return true
    }
}
