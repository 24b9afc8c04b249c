/*
 * Application entry point that starts the app's libraries in a fixed order when the process
 * starts, and exposes the instance through companion fields. onCreate sets the static application
 * reference before anything reads it, then runs a chain of init calls ending with the ad setup.
 * setupServices runs from onCreate only when Navigator.shouldSetup() is true. It can be called
 * again, and its guarded block runs once per instance.
 */
package com.zenvivo.tellus

import android.app.Application
import android.content.Context
import account.AccountManager
import analytics.Analytics
import app.common.AppBootstrap
import app.common.CommunityInfoHelper
import app.common.Navigator
import app.config.ConfigUtils
import lifecycle.AppLifecycle
import log.Settings
import modules.ModuleLoader
import diagnostics.Diagnostics
import reportconfig.ReportConfig
import report.Reporter
import session.SessionManager
import tracker.Tracker
import utils.AppUtils
import com.zenvivo.tellus.ad.AdHelper
import com.google.firebase.FirebaseApp

class HCApplication : Application() {

    companion object {
        /**
         * Lets Java callers use HCApplication.getApplication() without going through Companion.
         */
        @get:JvmStatic
        var application: Application? = null
            private set

        var appContext: Context? = null
            private set

        var paramMap = HashMap<String, Int>()
            private set
    }

    private var initialized = false

    override fun onCreate() {
        super.onCreate()
        // Set first, because ReportConfig below and AdHelper's pop view read this field.
        application = this
        FirebaseApp.initializeApp(this)
        AppUtils.init(this)
        ModuleLoader.load(this)
        appContext = this
        paramMap.clear()
        Navigator.init()
        Tracker.init(this)
        Settings.init(
            Settings.Builder(this)
                .setEnableLog(false)
                .setEnableUpload(false)
        )
        Reporter.init(
            ReportConfig(application, "tellus", "mobile")
        )
        AppBootstrap.init()
        ConfigUtils.initConfig()
        Diagnostics.init(this)
        AdHelper.popAdInit()
        // When false, none of setupServices' work runs during onCreate.
        if (Navigator.shouldSetup()) {
            setupServices()
        }
    }

    fun setupServices() {
        // Guarded so analytics, lifecycle, account refresh and the community groups' fetch run once
        // per instance; Tracker and session registration below run on every call.
        if (!initialized) {
            Analytics.init(false, ConfigUtils.isTestServer())
            AppLifecycle.register(this)
            initialized = true
            if (AccountManager.isLoggedIn())
                AccountManager.refresh()
            CommunityInfoHelper.joinQqGroup()
            CommunityInfoHelper.joinDiscord()
        }
        Tracker.init(this)
        SessionManager.getInstance().register(this)
    }
}
