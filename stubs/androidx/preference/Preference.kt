// Stand-in for androidx.preference: inflates preference XML and shows it as rows.
package androidx.preference

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import org.xmlpull.v1.XmlPullParser

private const val NS = "http://schemas.android.com/apk/res/android"

private fun prefs(context: Context) = android.preference.PreferenceManager.getDefaultSharedPreferences(context)

abstract class PreferenceFragmentCompat : Fragment() {
    lateinit var preferenceManager: PreferenceManager
    var mHavePrefs = false
    var mInitDone = false
    val mHandler = Handler(Looper.getMainLooper()) { bind(); true }
    private lateinit var list: LinearLayout

    abstract fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?)

    open fun onPreferenceTreeClick(preference: Preference) = false

    fun findPreference(key: String) = preferenceManager.preferenceScreen?.findPreference(key)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        preferenceManager = PreferenceManager(requireContext())
        onCreatePreferences(savedInstanceState, null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        list = LinearLayout(requireContext())
        list.orientation = LinearLayout.VERTICAL
        if (mHavePrefs) bind()
        mInitDone = true
        return list
    }

    private fun bind() {
        list.removeAllViews()
        preferenceManager.preferenceScreen?.children?.forEach { it.bind(list) { p -> if (!onPreferenceTreeClick(p)) p.click(list) } }
    }
}

class PreferenceManager(private val context: Context) {
    var preferenceScreen: PreferenceScreen? = null

    val sharedPreferences get() = prefs(context)

    /**
     * Unlike androidx, root is ignored here instead of being merged with the inflated screen, and
     * no default values are written.
     */
    fun inflateFromResource(context: Context, xmlId: Int, root: PreferenceScreen?): PreferenceScreen {
        val parser = context.resources.getXml(xmlId)
        val open = HashMap<Int, Preference>()
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType != XmlPullParser.START_TAG) continue
            val name = if ('.' in parser.name) parser.name else "androidx.preference." + parser.name
            val preference = Class.forName(name).getConstructor(AttributeSet::class.java).newInstance(parser) as Preference
            (open[parser.depth - 1] as PreferenceGroup?)?.children?.add(preference)
            open[parser.depth] = preference
        }
        return open[1] as PreferenceScreen
    }
}

open class Preference(attrs: AttributeSet) {
    val key: String? = attrs.getAttributeValue(NS, "key")
    private val title = attrs.getAttributeValue(NS, "title")
    var summary: CharSequence? = attrs.getAttributeValue(NS, "summary")
        set(value) { field = value; show() }
    var isVisible = attrs.getAttributeBooleanValue(NS, "visible", true)
        set(value) { field = value; show() }
    private var row: TextView? = null

    fun onDetached() {
        row = null
    }

    open fun bind(list: LinearLayout, onClick: (Preference) -> Unit) {
        row = TextView(list.context)
        row!!.setOnClickListener { onClick(this) }
        list.addView(row)
        show()
    }

    open fun click(view: View) {}

    private fun show() {
        row?.text = listOfNotNull(title, summary).joinToString("\n")
        row?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }
}

open class PreferenceGroup(attrs: AttributeSet) : Preference(attrs) {
    val children = ArrayList<Preference>()

    fun findPreference(key: String): Preference? =
        children.firstNotNullOfOrNull { if (it.key == key) it else (it as? PreferenceGroup)?.findPreference(key) }

    override fun bind(list: LinearLayout, onClick: (Preference) -> Unit) {
        super.bind(list, onClick)
        children.forEach { it.bind(list, onClick) }
    }
}

class PreferenceScreen(attrs: AttributeSet) : PreferenceGroup(attrs)

/**
 * Shows only a text row with no slider, unlike the androidx SeekBarPreference.
 */
class SeekBarPreference(attrs: AttributeSet) : Preference(attrs)

class ListPreference(attrs: AttributeSet) : Preference(attrs) {
    /**
     * Starts empty and is not read from the XML entries attributes, unlike the androidx
     * ListPreference.
     */
    var entries = emptyArray<String>()
    var entryValues = emptyArray<String>()

    override fun click(view: View) {
        AlertDialog.Builder(view.context).setItems(entries) { _, i -> prefs(view.context).edit().putString(key, entryValues[i]).apply() }.show()
    }
}

class SwitchPreferenceCompat(attrs: AttributeSet) : Preference(attrs) {
    private val default = attrs.getAttributeBooleanValue(NS, "defaultValue", false)

    override fun click(view: View) {
        // Flips the stored boolean without calling any change listener, unlike androidx, where a
        // listener can veto the change.
        prefs(view.context).edit().putBoolean(key, !prefs(view.context).getBoolean(key, default)).apply()
    }
}
