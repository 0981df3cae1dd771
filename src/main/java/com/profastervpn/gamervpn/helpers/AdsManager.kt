/*
 * Singleton whose getInstance returns itself; resetConsent clears the stored consent through the
 * consent information object.
 */
package com.profastervpn.gamervpn.helpers

import android.app.Activity
import com.google.android.ump.UserMessagingPlatform

object AdsManager {
    fun getInstance() = this

    fun resetConsent(activity: Activity) = UserMessagingPlatform.getConsentInformation(activity).reset()
}
