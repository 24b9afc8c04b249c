/*
 * Offers three rows that each dial a fixed number, plus a yes button and a no button. The yes
 * button starts PhoneVerifyStepOneActivity again with the flag true and closes this screen. The no
 * button asks whether to open the community group. The system back key is ignored, so the screen
 * is left only through the yes button or the custom back action, which navigates to main and
 * launches NativeMainActivity.
 */
package com.zenvivo.tellus.view.activity.call

import analytics.Analytics
import analytics.AnalyticsHolder
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.zenvivo.tellus.view.activity.NativeMainActivity
import com.zenvivo.tellus.view.base.BaseActivity
import com.zenvivo.tellus.view.dialog.CommonAlertDialog
import app.common.AddressLauncher
import app.common.AppBootstrap
import app.common.CommunityInfoHelper
import app.common.LanguageUtil
import app.common.ViewClickBinder
import immersion.ImmersiveUtil
import io.aigaia.call.R
import systembar.SystemBarUtil
import utils.AppUtils

class PhoneVerifyFailChinaActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_phone_verify_faied_china
    }

    override fun initView() {
        super.initView()
        ImmersiveUtil.setImmersive(this)
        ImmersiveUtil.setStatusBarColor(this, R.color.transparent)
        setBackAction {
            AddressLauncher.navigateToMain(this@PhoneVerifyFailChinaActivity)
            AppBootstrap.launchActivity(NativeMainActivity::class.java)
        }
        initSystemBar()

        // Pushes the content down by 10 percent of the screen height; a 2400 px tall screen gives
        // a 240 px top margin. The margin changes only when the view has ConstraintLayout
        // parameters.
        val contentLayout = findViewById<LinearLayout?>(R.id.k2)
        if (contentLayout != null) {
            val params = contentLayout.getLayoutParams() as? ConstraintLayout.LayoutParams
            if (params != null) {
                val screenHeight = AppUtils.getScreenSize(this)[1]
                params.topMargin = (screenHeight * 0.1f).toInt()
            }
            contentLayout.setLayoutParams(params)
        }

        // Each of the three rows dials its own number through LanguageUtil.dialNumber from this
        // activity.
        ViewClickBinder.bindClick(findViewById<View>(R.id.yidong)) {
            LanguageUtil.dialNumber(this@PhoneVerifyFailChinaActivity, "10086")
        }

        ViewClickBinder.bindClick(findViewById<View>(R.id.liantong)) {
            LanguageUtil.dialNumber(this@PhoneVerifyFailChinaActivity, "10010")
        }

        ViewClickBinder.bindClick(findViewById<View>(R.id.dianxin)) {
            LanguageUtil.dialNumber(this@PhoneVerifyFailChinaActivity, "10000")
        }

        // Tracks the yes event after starting the next screen, then finishes so this screen is not
        // left behind it on the back stack.
        ViewClickBinder.bindClick(findViewById<View>(R.id.yesbutton)) {
            PhoneVerifyStepOneActivity.start(this@PhoneVerifyFailChinaActivity, null, null, true)
            Analytics.track(AnalyticsHolder.yesClickEvent())
            finish()
        }

        ViewClickBinder.bindClick(findViewById<View>(R.id.nobutton)) {
            Analytics.track(AnalyticsHolder.noClickEvent())
            // Only the positive listener is set; it opens the community group using this activity.
            val dialog = CommonAlertDialog.newInstance(
                null,
                getString(R.string.assistant_verify_open_app),
                getString(R.string.app_open),
                getString(R.string.app_cancel)
            )
            dialog.setListeners({ CommunityInfoHelper.openCommunityGroup(this@PhoneVerifyFailChinaActivity) })

            dialog.show(getSupportFragmentManager(), "ConfirmCallDialog")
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
     * Left empty, so the back key does nothing and the screen stays until a button or the back
     * action is used.
     */
    override fun onBackPressed() {
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, PhoneVerifyFailChinaActivity::class.java)
            context.startActivity(intent)
        }
    }
}
