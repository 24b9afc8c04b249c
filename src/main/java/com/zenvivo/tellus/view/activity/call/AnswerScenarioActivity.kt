/*
 * Lets the user pick one of three answer scenarios, coded 0, 1 and 2, and hands the chosen code to
 * ScenarioPresenter when the next button is tapped; the codes match the all, stranger and contact
 * analytics events. Taps on the cards for codes 1 and 2 first go through a READ_CONTACTS
 * permission request, and only a granted result reaches updateScenario. updateScenario stores the
 * code in ConfigUtils.configType, tracks its event and redraws the cards. selectedScenario mirrors
 * that code and is saved across recreation, but onResume reloads it from ConfigUtils.configType,
 * so the shared config value decides what the screen shows whenever it comes to the front.
 */
package com.zenvivo.tellus.view.activity.call

import analytics.Analytics
import analytics.AnalyticsHolder
import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.hexin.permission.requester.PermissionCallBack
import com.hexin.permission.requester.PermissionResult
import com.hexin.permission.requester.PermissionUtils
import com.zenvivo.tellus.view.base.BaseMvpActivity
import com.zenvivo.tellus.view.dialog.CommonAlertDialog
import com.zenvivo.tellus.widget.HCTextView
import app.common.ResourceUtils
import app.config.ConfigUtils
import immersion.ImmersiveUtil
import io.aigaia.call.R
import app.permission.Permission
import app.permission.PermissionRequester
import presenter.ScenarioPresenter
import systembar.SystemBarUtil
import utils.AppUtils

class AnswerScenarioActivity : BaseMvpActivity<AnswerScenarioActivity, ScenarioPresenter>() {
    private lateinit var scenarioAllCard: ConstraintLayout
    private lateinit var scenarioContactCard: ConstraintLayout
    private lateinit var scenarioStrangerCard: ConstraintLayout
    /**
     * The code the next button sends; every path that sets it also passes the same code to
     * updateScenario, so it matches the code last applied.
     */
    private var selectedScenario: Int = 0

    override fun createPresenter(): ScenarioPresenter {
        return ScenarioPresenter()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_answer_scenario
    }

    /**
     * Sets the status bar look first, then binds the three cards and the next button; the check
     * icons and backgrounds are set here only for the all icon, and onResume redraws the rest.
     */
    override fun initView() {
        super.initView()
        ImmersiveUtil.setStatusBarColor(this, R.color.transparent)
        initSystemBar()
        SystemBarUtil.setLightStatusBar(this, true)
        setStatusBarColor(
            this,
            resources.getColor(R.color.main_front_color_F0F3FC)
        )

        scenarioAllCard = findViewById(R.id.answer_all_card)

        scenarioContactCard = findViewById(R.id.answer_contact_card)
        scenarioStrangerCard = findViewById(R.id.answer_stranger_card)
        // Marks the all card's check icon before any code is applied; onResume then redraws all
        // three icons from ConfigUtils.configType.
        findViewById<ImageView>(R.id.answer_all_select).setImageResource(R.drawable.scenario_select)
        // Code 0 needs no permission, so it is applied at once.
        scenarioAllCard.setOnClickListener {
            updateScenario(0)
            selectedScenario = 0
        }
        // Code 2 is applied only when READ_CONTACTS is granted. A result where every request is
        // always denied opens showPermissionDialog, which can still apply code 2 if the settings
        // page grants the permission. Any other refusal opens showGoToSettingsDialog.
        scenarioContactCard.setOnClickListener {
            PermissionRequester.requestPermission(
                this@AnswerScenarioActivity,
                { permissionResult: PermissionResult ->
                    if (permissionResult.isAllGranted()) {
                        updateScenario(2)
                        selectedScenario = 2
                    } else if (permissionResult.isAllAlwaysDenied()) {
                        showPermissionDialog(2)
                    } else {
                        showGoToSettingsDialog()
                    }
                }, AppUtils.getAppContext()
                    .getString(R.string.call_detail_dialog_contact_permission_title),
                AppUtils.getAppContext()
                    .getString(R.string.call_detail_dialog_contact_permission_content),
                Permission.READ_CONTACTS
            )
        }
        // Same flow as the contact card, also gated on READ_CONTACTS, but for code 1.
        scenarioStrangerCard.setOnClickListener {
            PermissionRequester.requestPermission(
                this@AnswerScenarioActivity,
                { permissionResult: PermissionResult ->
                    if (permissionResult.isAllGranted()) {
                        updateScenario(1)
                        selectedScenario = 1
                    } else if (permissionResult.isAllAlwaysDenied()) {
                        showPermissionDialog(1)
                    } else {
                        showGoToSettingsDialog()
                    }
                }, AppUtils.getAppContext()
                    .getString(R.string.call_detail_dialog_contact_permission_title),
                AppUtils.getAppContext()
                    .getString(R.string.call_detail_dialog_contact_permission_content),
                Permission.READ_CONTACTS
            )
        }
        // Sends selectedScenario rather than reading ConfigUtils.configType, though updateScenario
        // keeps the two equal; if presenter is null the tap does nothing.
        findViewById<HCTextView>(R.id.select_scenario_next).setOnClickListener {
            presenter?.selectScenario(selectedScenario)
        }
    }

    /**
     * Applies a scenario code: writes it to ConfigUtils.configType, tracks the matching analytics
     * event, then gives the matching card the selected background and check icon and resets the
     * other two. Any code other than 1 or 2 tracks the all event, yet only 0 highlights a card, so
     * a code of 3 would leave all three cards unselected. Because onResume calls this method, an
     * event is also tracked on every resume.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private fun updateScenario(scenario: Int) {
        ConfigUtils.configType = scenario
        val event = when (scenario) {
            1 -> AnalyticsHolder.strangerScenarioEvent()
            2 -> AnalyticsHolder.contactScenarioEvent()
            else -> AnalyticsHolder.allScenarioEvent()
        }
        Analytics.track(event)
        // Each card's drawable is picked by comparing the code with that card's own code, so
        // repeating a call with the same code gives the same look.
        scenarioStrangerCard.background =
            getDrawable(if (scenario == 1) R.drawable.scenario_selected_bg else R.drawable.scenario_bg)
        scenarioContactCard.background =
            getDrawable(if (scenario == 2) R.drawable.scenario_selected_bg else R.drawable.scenario_bg)
        scenarioAllCard.background =
            getDrawable(if (scenario == 0) R.drawable.scenario_selected_bg else R.drawable.scenario_bg)
        findViewById<ImageView>(R.id.answer_all_select).setImageResource(
            if (scenario == 0) R.drawable.scenario_select else R.drawable.scenario_unselect
        )
        findViewById<ImageView>(R.id.answer_contact_select).setImageResource(
            if (scenario == 2) R.drawable.scenario_select else R.drawable.scenario_unselect
        )
        findViewById<ImageView>(R.id.answer_stranger_select).setImageResource(
            if (scenario == 1) R.drawable.scenario_select else R.drawable.scenario_unselect
        )
    }

    /**
     * Applies the shared status bar style as a side effect before returning mode 1 to the base
     * class.
     */
    override fun getStatusBarMode(): Int {
        SystemBarUtil.applyStatusBarStyle(this)
        return 1
    }

    override fun reportPageView() {
    }

    /**
     * Restores the code saved by onSaveInstanceState; on a fresh start the bundle is null and
     * nothing here runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let {
            selectedScenario = it.getInt("scenario")
            updateScenario(selectedScenario)
        }
    }

    /**
     * Runs after onCreate and again on return from other screens such as the settings page. It
     * replaces any restored code with ConfigUtils.configType, so the last code applied anywhere
     * wins.
     */
    override fun onResume() {
        super.onResume()
        selectedScenario = ConfigUtils.configType
        updateScenario(selectedScenario)
    }

    /**
     * Stored under the same key that onCreate reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("scenario", selectedScenario)
    }

    /**
     * 权限弹窗
     */
    private fun showPermissionDialog(scenario: Int) {
        // The positive button opens the system settings page for READ_CONTACTS through
        // PermissionUtils, and the negative button only dismisses.
        val dialog = CommonAlertDialog.newInstance(
            getString(R.string.call_detail_dialog_contact_permission_title),
            getString(R.string.call_detail_dialog_contact_permission_content),
            ResourceUtils.getStringWithContext(R.string.mine_notification_go),
            ResourceUtils.getStringWithContext(R.string.app_cancel)
        )
        dialog.setListeners({
            try {
                PermissionUtils.of()
                    .permissions(Manifest.permission.READ_CONTACTS)
                    .jumpSettingPage(dialog.activity as FragmentActivity, object : PermissionCallBack {
                        // Applies the scenario passed to showPermissionDialog only on a full
                        // grant; a partial or denied result leaves the previous selection as it
                        // was.
                        override fun onResult(permissionResult: PermissionResult) {
                            if (permissionResult.isAllGranted()) {
                                updateScenario(scenario)
                                selectedScenario = scenario
                            }
                        }

                        override fun onException(exception: Exception) {}
                    })
            } catch (e: Exception) {
            }
        }) {
            dialog.dismiss()
        }
        dialog.show(supportFragmentManager, "CallPermissionDialog")
    }

    /**
     * 去设置页面处理
     */
    private fun showGoToSettingsDialog() {
        // A single-button dialog that opens this app's details page in system settings. Nothing
        // here applies a scenario afterwards, so on return onResume shows the code stored before,
        // and the user must tap the card again.
        val dialog = CommonAlertDialog.newInstance(
            AppUtils.getAppContext()
                .getString(R.string.call_detail_dialog_contact_permission_title),
            AppUtils.getAppContext()
                .getString(R.string.call_detail_dialog_contact_permission_content),
            AppUtils.getAppContext()
                .getString(R.string.app_setting)
        )
        dialog.setListeners({ v: View? ->
            val app = AppUtils.getAppContext()
            val intent = Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            )
            // Needed because the activity is started from the application context rather than an
            // Activity, and Android only allows that with a new-task flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The package scheme with this app's package name points the details screen at this
            // app.
            val uri = Uri.fromParts(
                "package", AppUtils.getAppContext().packageName, null
            )
            intent.setData(uri)
            app.startActivity(intent)
            dialog.dismiss()
        })
        dialog.show(supportFragmentManager, "GoToSettingsDialog")
    }

    /**
     * Opens PhoneVerifyStepOneActivity with both nullable arguments null and the flag false,
     * whereas PhoneVerifyFailChinaActivity passes true.
     */
    fun startPhoneVerify() {
        PhoneVerifyStepOneActivity.start(this, null, null, false)
    }

    companion object {
        /**
         * Uses an explicit intent with no extras; the screen takes its scenario from
         * ConfigUtils.configType in onResume.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, AnswerScenarioActivity::class.java))
        }
    }

    override fun onStop() {
        super.onStop()

    }

}
