// Stand-in for the logging library: writes to android.util.Log.
package of

import android.util.Log

class a_2 {
    companion object a {
        fun a(message: String) = Log.d("App", message)

        fun d(throwable: Throwable, message: String) = Log.e("App", message, throwable)
    }
}
