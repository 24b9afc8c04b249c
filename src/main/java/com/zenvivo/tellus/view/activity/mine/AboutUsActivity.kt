/*
 * Shows the About screen with the app version, the update status and entries for rating, the user
 * agreement, the privacy policy and the record page. Sections meant only for production are shown
 * or hidden once in initView. onCreate subscribes to the view model's update info and attaches the
 * click listeners, and loadData asks the view model to check for updates. Each result switches
 * between the already-updated label and the new label. The visibility of the new label then
 * decides whether a tap on the update row opens the download.
 */
package com.zenvivo.tellus.view.activity.mine

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import analytics.Analytics
import analytics.AnalyticsHolder
import app.common.AddressLauncher
import app.config.ConfigUtils
import app.net.assistant.AssistantApi
import com.zenvivo.tellus.model.AboutUsViewModel
import com.zenvivo.tellus.view.base.BaseActivity
import com.zenvivo.tellus.widget.HCTextView
import io.aigaia.call.R
import utils.VersionUtils

class AboutUsActivity : BaseActivity(), View.OnClickListener {
    companion object

    private val viewModel by lazy { ViewModelProvider(this).get(AboutUsViewModel::class.java) }

    // 版本更新
    private val versionUpdateLayout by lazy { findViewById<ConstraintLayout>(R.id.cl_version_update) }
    private val rateLayout by lazy { findViewById<ConstraintLayout>(R.id.cl_rate) }
    private val versionText by lazy { findViewById<TextView>(R.id.tv_version) }
    private val alreadyUpdateText by lazy { findViewById<TextView>(R.id.tv_already_update) }
    private val newText by lazy { findViewById<TextView>(R.id.tv_new) }

    // 用户协议
    private val userAgreementText by lazy { findViewById<TextView>(R.id.tv_user_agreement) }

    // 隐私政策
    private val privacyPolicyText by lazy { findViewById<TextView>(R.id.tv_privacy_policy) }

    // icp备案
    private val icpLayout by lazy { findViewById<LinearLayout>(R.id.ll_icp) }
    private val caseNumberText by lazy { findViewById<TextView>(R.id.tv_case_number) }

    private val gptNameText by lazy { findViewById<HCTextView>(R.id.tv_gpt_name) }
    private val gptDescText by lazy { findViewById<HCTextView>(R.id.tv_gpt_desc) }

    override fun initView() {
        super.initView()
        setActionBarTitle(R.string.mine_about_us)
        // When the server is not production, this hides the record row and its number, the update
        // row and both gpt texts. The gpt description's negated condition gives the same result as
        // the others.
        icpLayout.visibility = if (ConfigUtils.isProductionServer()) View.VISIBLE else View.GONE
        caseNumberText.visibility = if (ConfigUtils.isProductionServer()) View.VISIBLE else View.GONE
        // 仅打包正式环境时版本更新模块显示
        versionUpdateLayout.visibility = if (ConfigUtils.isProductionServer()) View.VISIBLE else View.GONE
        gptNameText.visibility = if (ConfigUtils.isProductionServer()) View.VISIBLE else View.GONE
        gptDescText.visibility = if (!ConfigUtils.isProductionServer()) View.GONE else View.VISIBLE
        // The version label is the installed package's version name.
        versionText.text = VersionUtils.getVersionName(this)
        ConfigUtils.setupClickListener(findViewById<View>(R.id.iv_), this@AboutUsActivity)
    }

    private fun setClickListeners() {
        versionUpdateLayout.setOnClickListener(this)
        rateLayout.setOnClickListener(this)
        userAgreementText.setOnClickListener(this)
        privacyPolicyText.setOnClickListener(this)
        icpLayout.setOnClickListener(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_about_us
    }

    override fun loadData() {
        requestUpdateCheck()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cl_version_update -> {
                // 去更新
                Analytics.track(AnalyticsHolder.getUpdateEvent())
                // Acts only while the new label is showing. The observer shows it whenever the
                // update info is null or its latest flag is not true. When the flag is true, the
                // tap is tracked but nothing opens.
                if (newText.visibility == View.VISIBLE) {  // 进行版本更新
                    // The download URL can be null when the view model holds no data; it is passed
                    // on unchanged.
                    val data = viewModel.latestUpdateData()
                    AddressLauncher.openDownload(this, data?.downloadUrl)
                }
            }

            R.id.cl_rate -> {
                // 去评价
                Analytics.track(AnalyticsHolder.getRateEvent())
                AddressLauncher.openAppStore(this)
            }

            R.id.tv_user_agreement -> {
                // 用户协议
                Analytics.track(AnalyticsHolder.getUserAgreementEvent())
                AddressLauncher.openWebPage(
                    this,
                    AssistantApi.userAgreementUrl,
                    getString(R.string.privacy_user_manual_no)
                )
            }

            R.id.tv_privacy_policy -> {
                // 隐私政策
                Analytics.track(AnalyticsHolder.getPrivacyEvent())
                AddressLauncher.openWebPage(
                    this,
                    AssistantApi.privacyPolicyUrl,
                    getString(R.string.privacy_policy_no)
                )
            }

            R.id.ll_icp -> {
                // The record page opens with an empty title, unlike the agreement and policy
                // pages.
                AddressLauncher.openWebPage(this, AssistantApi.icpRecordUrl, "")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observation is bound to this activity's lifecycle, so results are delivered only while
        // it is active and stop when it is destroyed.
        observeUpdateData()
        setClickListeners()
    }

    private fun observeUpdateData() {
        viewModel.updateInfo.observe(this) {
            // For example, latestFlag true shows the already-updated label and hides the new one.
            // A false or null flag, or a null result, does the opposite.
            if (it?.latestFlag == true) { // 最新版本
                alreadyUpdateText.visibility = View.VISIBLE
                newText.visibility = View.GONE
            } else {
                alreadyUpdateText.visibility = View.GONE
                newText.visibility = View.VISIBLE
            }
        }
    }

    // 检测升级
    private fun requestUpdateCheck() {
        // The result reaches the screen through updateInfo and its observer, not through a return
        // value.
        viewModel.checkUpdate()
    }
}
