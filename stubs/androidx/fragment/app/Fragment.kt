// Stand-in for the androidx Fragment, over the platform's.
package androidx.fragment.app

open class Fragment : android.app.Fragment() {
    fun r() = activity

    fun k0() = context!!

    fun D(id: Int) = getString(id)

    fun E(id: Int, vararg args: Any?) = getString(id, *args)
}
