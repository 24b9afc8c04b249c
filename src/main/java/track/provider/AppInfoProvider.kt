package track.provider

import android.app.Application
import utils.AppUtils

class AppInfoProvider private constructor() {
    fun getDeviceUDID(application: Application): String = AppUtils.getDeviceId(application)

    companion object {
        private val instance = AppInfoProvider()

        fun getInstance(): AppInfoProvider = instance
    }
}
