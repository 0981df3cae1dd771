/*
 * Abstract base that adds nothing to PreferenceFragmentCompat, so subclasses still supply
 * onCreatePreferences.
 */
package base

import androidx.preference.PreferenceFragmentCompat

abstract class BasePreferenceFragment : PreferenceFragmentCompat()
