package com.profastervpn.gamervpn.helpers

import android.app.Activity
import v5.r0_2

object AdsManager {
    fun getInstance() = this

    fun resetConsent(manager: AdsManager, activity: Activity) = (y7.e_2.a(activity) as r0_2).reset()
}
