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

private fun prefs(view: View) = android.preference.PreferenceManager.getDefaultSharedPreferences(view.context)

abstract class PreferenceFragmentCompat : Fragment() {
    lateinit var q0: PreferenceManager
    var s0 = false
    var t0 = false
    val v0 = Handler(Looper.getMainLooper()) { bind(); true }
    private lateinit var list: LinearLayout

    abstract fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?)

    open fun onPreferenceTreeClick(preference: Preference) = false

    fun j(key: String) = q0.g?.P(key)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        q0 = PreferenceManager(requireContext())
        onCreatePreferences(savedInstanceState, null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        list = LinearLayout(requireContext())
        list.orientation = LinearLayout.VERTICAL
        if (s0) bind()
        t0 = true
        return list
    }

    private fun bind() {
        list.removeAllViews()
        q0.g?.children?.forEach { it.bind(list) { p -> if (!onPreferenceTreeClick(p)) p.click(list) } }
    }
}

class PreferenceManager(private val context: Context) {
    var g: PreferenceScreen? = null

    fun b() = android.preference.PreferenceManager.getDefaultSharedPreferences(context)

    fun c(context: Context, xmlId: Int, root: PreferenceScreen?): PreferenceScreen {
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
    val F: String? = attrs.getAttributeValue(NS, "key")
    private val title = attrs.getAttributeValue(NS, "title")
    private var summary: CharSequence? = attrs.getAttributeValue(NS, "summary")
    private var visible = attrs.getAttributeBooleanValue(NS, "visible", true)
    private var row: TextView? = null

    fun K(summary: CharSequence?) {
        this.summary = summary
        show()
    }

    fun M(visible: Boolean) {
        this.visible = visible
        show()
    }

    fun C() {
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
        row?.visibility = if (visible) View.VISIBLE else View.GONE
    }
}

open class PreferenceGroup(attrs: AttributeSet) : Preference(attrs) {
    val children = ArrayList<Preference>()

    fun P(key: String): Preference? =
        children.firstNotNullOfOrNull { if (it.F == key) it else (it as? PreferenceGroup)?.P(key) }

    override fun bind(list: LinearLayout, onClick: (Preference) -> Unit) {
        super.bind(list, onClick)
        children.forEach { it.bind(list, onClick) }
    }
}

class PreferenceScreen(attrs: AttributeSet) : PreferenceGroup(attrs)

class SeekBarPreference(attrs: AttributeSet) : Preference(attrs)

class ListPreference(attrs: AttributeSet) : Preference(attrs) {
    private var entries = emptyArray<String>()
    var o0 = emptyArray<String>()

    fun R(entries: Array<String>) {
        this.entries = entries
    }

    override fun click(view: View) {
        AlertDialog.Builder(view.context).setItems(entries) { _, i -> prefs(view).edit().putString(F, o0[i]).apply() }.show()
    }
}

class SwitchPreferenceCompat(attrs: AttributeSet) : Preference(attrs) {
    private val default = attrs.getAttributeBooleanValue(NS, "defaultValue", false)

    override fun click(view: View) {
        prefs(view).edit().putBoolean(F, !prefs(view).getBoolean(F, default)).apply()
    }
}
