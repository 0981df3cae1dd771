// Stand-in for androidx NotificationManagerCompat: cancels a notification.
package d0

import android.app.NotificationManager
import android.content.Context

class s_2(context: Context) {
    private val manager = context.getSystemService(NotificationManager::class.java)!!

    fun b(id: Int) = manager.cancel(id)
}
