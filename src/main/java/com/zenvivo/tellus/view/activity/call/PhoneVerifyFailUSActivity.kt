/*
 * Offers two buttons: yes tracks its event, navigates home and closes the screen, and no tracks
 * its event and opens an email chooser filled with a subject and body from resources. The content
 * is pushed down by a fraction of the screen height. The system back key is ignored, while the
 * custom back action navigates to main and launches NativeMainActivity.
 */
package com.zenvivo.tellus.view.activity.call

import analytics.Analytics
import analytics.AnalyticsHolder
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.zenvivo.tellus.view.activity.NativeMainActivity
import com.zenvivo.tellus.view.base.BaseActivity
import app.common.AddressLauncher
import app.common.AppBootstrap
import app.common.ViewClickBinder
import immersion.ImmersiveUtil
import io.aigaia.call.R
import systembar.SystemBarUtil
import utils.AppUtils

class PhoneVerifyFailUSActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_phone_verify_faied_us
    }

    override fun initView() {
        super.initView()

        ImmersiveUtil.setImmersive(this)
        ImmersiveUtil.setStatusBarColor(this, R.color.transparent)
        // Same top-margin rule as the China screen but at 20 percent, so a 2400 px tall screen
        // gives a 480 px margin; nothing changes unless the parameters are ConstraintLayout ones.
        val contentLayout = findViewById<LinearLayout?>(R.id.k2)
        if (contentLayout != null) {
            val params = contentLayout.getLayoutParams() as? ConstraintLayout.LayoutParams
            if (params != null) {
                val screenHeight = AppUtils.getScreenSize(this)[1]
                params.topMargin = (screenHeight * 0.2f).toInt()
            }
            contentLayout.setLayoutParams(params)
        }

        setBackAction {
            AddressLauncher.navigateToMain(this@PhoneVerifyFailUSActivity)
            AppBootstrap.launchActivity(NativeMainActivity::class.java)
        }
        initSystemBar()

        // Finishing after navigating home keeps this screen off the back stack.
        ViewClickBinder.bindClick(findViewById<View>(R.id.yesbutton)) {
            Analytics.track(AnalyticsHolder.yesClickEvent())
            AddressLauncher.navigateToHome(this@PhoneVerifyFailUSActivity)
            finish()
        }

        ViewClickBinder.bindClick(findViewById<View>(R.id.nobutton)) {
            Analytics.track(AnalyticsHolder.noClickEvent())
            sendFeedbackEmail()
        }
    }

    override fun reportPageView() {
        Analytics.trackPageView(AnalyticsHolder.pageViewEvent())
    }

    override fun getStatusBarMode(): Int {
        SystemBarUtil.applyStatusBarStyle(this)
        return 1
    }

    /**
     * Left empty, so the system back key is ignored.
     */
    override fun onBackPressed() {
    }

    /**
     * ACTION_SENDTO with a bare mailto: URI matches only apps that handle email. The recipient
     * array, subject and body are added as extras, and the whole intent is wrapped in a chooser
     * titled from resources.
     */
    private fun sendFeedbackEmail() {
        val emailIntent = Intent(Intent.ACTION_SENDTO)
        emailIntent.setData(Uri.parse("mailto:"))
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("help@mail.example"))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, this.getResources().getString(R.string.email_subject))
        emailIntent.putExtra(Intent.EXTRA_TEXT, "" + this.getResources().getString(R.string.email_content))

        val intent = Intent.createChooser(emailIntent, this.getResources().getString(R.string.send_to))
        if (intent != null) {
            startActivity(intent)
        } else {
            showToast(this.getResources().getString(R.string.no_app))
        }
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, PhoneVerifyFailUSActivity::class.java)
            context.startActivity(intent)
        }
    }
}
