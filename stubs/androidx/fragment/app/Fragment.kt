// Stand-in for the androidx Fragment, over the platform's.
package androidx.fragment.app

open class Fragment : android.app.Fragment() {
    /**
     * A detached fragment throws NullPointerException here, unlike androidx, which throws
     * IllegalStateException.
     */
    fun requireContext() = context!!
}
