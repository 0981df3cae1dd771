// Stand-in for the consent library's consent information: the stored status, no form.
package v5

import android.content.Context
import android.content.SharedPreferences

class r0_2(context: Context) {
    class Store(val b: SharedPreferences)

    val a = Store(context.getSharedPreferences("consent", Context.MODE_PRIVATE))

    fun reset() = a.b.edit().remove("consent_status").apply()
}
