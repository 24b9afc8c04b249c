/*
 * Consent is kept as a boolean in SpHelper; once it is set, onCreate goes straight to next(),
 * which picks one destination and finishes the splash. Before consent, the privacy dialog is
 * created only when there is no saved state, since after recreation the fragment manager brings
 * the shown dialog back by itself. Agreeing stores the flag, starts HCApplication's services and
 * then continues; declining finishes the activity.
 */
package com.zenvivo.tellus.view.activity.splash

import account.AccountManager
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.common.AddressLauncher
import app.common.AssetLinkHelper
import com.zenvivo.tellus.HCApplication
import com.zenvivo.tellus.view.activity.GuideActivity
import com.zenvivo.tellus.view.activity.NativeMainActivity
import com.zenvivo.tellus.view.activity.login.HcLoginActivity
import com.zenvivo.tellus.view.dialog.PrivacyDialog
import io.aigaia.call.R
import model.PushInfoModel
import storage.SpHelper

/**
 * The launcher: asks for privacy consent once, then opens the guide on first run, the login when
 * signed out, else the main screen, and a push's record over it. A link it was opened with goes to
 * AssetLinkHelper.
 */
class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (SpHelper.getBoolean(SP_INFO, PRIVACY_AGREED, false)) {
            next()
        } else if (savedInstanceState == null) {
            PrivacyDialog.newInstance(getString(R.string.splash_privacy_message), true).apply {
                setButtonListeners({
                    SpHelper.putBoolean(SP_INFO, PRIVACY_AGREED, true)
                    (application as? HCApplication)?.setupServices()
                    next()
                }, { finish() })
            }.show(supportFragmentManager, "PrivacyDialog")
        }
    }

    private fun next() {
        when {
            // The order decides the route: the guide check comes first, so on a first run a link
            // or push is not handled. The key defaults to true, so the guide shows until something
            // stores false. A link is handled before the login check.
            SpHelper.getBoolean(SP_INFO, "is_show_guide", true) -> startActivity(Intent(this, GuideActivity::class.java))
            intent.data != null -> AssetLinkHelper.handleIntent(this, intent)
            !AccountManager.isLoggedIn() -> HcLoginActivity.start(this)
            else -> {
                NativeMainActivity.start(this)
                // The push model is read only on the main-screen branch; its hicallData is opened
                // after the main screen starts, so it lands on top of it.
                val push = intent.getSerializableExtra("HC_PUSH_INFO_MODEL") as? PushInfoModel
                push?.hicallData?.let { AddressLauncher.open(this, it) }
            }
        }
        // Every branch ends here, so the splash never stays in the back stack.
        finish()
    }

    companion object {
        private const val SP_INFO = "hc_sp_info"
        /**
         * Public, unlike the preference file name above.
         */
        const val PRIVACY_AGREED = "privacy_agreed"
    }
}
