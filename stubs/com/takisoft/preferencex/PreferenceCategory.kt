// Stand-in for the takisoft preference category.
package com.takisoft.preferencex

import android.util.AttributeSet
import androidx.preference.PreferenceGroup

class PreferenceCategory(attrs: AttributeSet) : PreferenceGroup(attrs)
