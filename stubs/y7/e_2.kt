// Stand-in for the consent library's entry point.
package y7

import android.content.Context
import v5.r0_2

object e_2 {
    fun a(context: Context): Any = r0_2(context)
}
