/*
 * Presents a bottom sheet with three answer-scenario cards and reports the chosen one to a
 * ScenarioCallback as a code: 0 for all, 1 for stranger, 2 for contact. The all card reports at
 * once. The contact and stranger cards first request the contacts permission and report only when
 * every requested permission is granted; otherwise they show one of two alert dialogs that lead to
 * system settings. The type passed to newInstance is kept in the arguments and decides which card
 * is drawn as selected.
 */
package com.zenvivo.tellus.view.dialog

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentActivity
import com.hexin.permission.requester.PermissionCallBack
import com.hexin.permission.requester.PermissionResult
import com.hexin.permission.requester.PermissionUtils
import com.zenvivo.tellus.view.activity.dialogue.BaseBottomSheetDialog
import app.common.getStringWithContext
import io.aigaia.call.R
import app.permission.Permission
import app.permission.PermissionRequester
import scenario.ScenarioCallback
import utils.AppUtils

class SelectScenarioDialog : BaseBottomSheetDialog() {

    /**
     * Set by newInstance; a sheet that the system re-creates takes its screen's, when the screen
     * is a ScenarioCallback.
     */
    private var selectScenario: ScenarioCallback? = null

    companion object {
        @JvmStatic
        fun newInstance(scenarioType: Int, selectScenario: ScenarioCallback): SelectScenarioDialog {
            return SelectScenarioDialog().apply {
                arguments = Bundle().apply { putInt("scenarioType", scenarioType) }
                this.selectScenario = selectScenario
            }
        }
    }

    private fun onAllCardClick(view: View) {
        // Reports 0 with no permission check; when there is no callback, the click only closes the
        // sheet.
        selectScenario?.onSelected(0)
        dismiss()
    }

    private fun onContactCardClick(view: View) {
        // The result comes back through the lambda, which hands it to onContactPermissionResult;
        // the title and content strings are passed along with the request.
        PermissionRequester.requestPermission(
            context,
            { result -> onContactPermissionResult(result) },
            AppUtils.getAppContext()
                .getString(R.string.call_detail_dialog_contact_permission_title),
            AppUtils.getAppContext()
                .getString(R.string.call_detail_dialog_contact_permission_content),
            Permission.READ_CONTACTS
        )
    }

    private fun onContactPermissionResult(permissionResult: PermissionResult) {
        // A grant reports 2 and closes the sheet. A permanent denial shows the two-button
        // rationale alert, and any other outcome shows the one-button settings alert. In both of
        // those cases the sheet stays open, so the user can choose again.
        if (permissionResult.isAllGranted()) {
            selectScenario?.onSelected(2)
            dismiss()
        } else if (permissionResult.isAllAlwaysDenied()) {
            showPermissionRationaleDialog()
        } else {
            showPermissionSettingsDialog()
        }
    }

    private fun onStrangerCardClick(view: View) {
        // Requests the same contacts permission as the contact card; only the code reported on
        // grant is different.
        PermissionRequester.requestPermission(
            context,
            { result -> onStrangerPermissionResult(result) },
            AppUtils.getAppContext()
                .getString(R.string.call_detail_dialog_contact_permission_title),
            AppUtils.getAppContext()
                .getString(R.string.call_detail_dialog_contact_permission_content),
            Permission.READ_CONTACTS
        )
    }

    private fun onStrangerPermissionResult(permissionResult: PermissionResult) {
        if (permissionResult.isAllGranted) {
            selectScenario?.onSelected(1)
            dismiss()
        } else if (permissionResult.isAllAlwaysDenied) {
            showPermissionRationaleDialog()
        } else {
            showPermissionSettingsDialog()
        }

    }

    private fun showPermissionSettingsDialog() {
        // Title and content match the permission request; the third string labels the button that
        // opens settings.
        val dialog: CommonAlertDialog = CommonAlertDialog.newInstance(
            AppUtils.getAppContext()
                .getString(R.string.call_detail_dialog_contact_permission_title),
            AppUtils.getAppContext()
                .getString(R.string.call_detail_dialog_contact_permission_content),
            AppUtils.getAppContext().getString(R.string.app_setting)
        )
        dialog.setListeners({
            // 应用信息界面
            val context: Context = AppUtils.getAppContext()
            // The intent names this app's package, so the details page for this app opens;
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
            // application context rather than from an activity.
            val appintent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
            appintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            appintent.data = Uri.fromParts("package", AppUtils.getAppContext().getPackageName(), null)
            context.startActivity(appintent)
            dialog.dismiss()
        })
        // The alert is shown only while the sheet is attached to an activity; otherwise nothing
        // appears.
        activity?.let { dialog.show(it.supportFragmentManager, "CallPermissionDialog") }
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun setupLayoutParams(layoutParams: CoordinatorLayout.LayoutParams) {
        super.setupLayoutParams(layoutParams)
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.gravity = Gravity.NO_GRAVITY
        view?.background = (resources.getDrawable(R.drawable.service_dialog_top_round_white))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After the system re-creates the sheet, the field is null, so the hosting activity is
        // used if it implements ScenarioCallback; if it does not, choices close the sheet without
        // reporting anything.
        selectScenario = selectScenario ?: activity as? ScenarioCallback
        view.findViewById<ConstraintLayout>(R.id.answer_all_card)
            .setOnClickListener { v: View -> onAllCardClick(v) }
        view.findViewById<ConstraintLayout>(R.id.answer_contact_card)
            .setOnClickListener { v: View -> onContactCardClick(v) }
        view.findViewById<ConstraintLayout>(R.id.answer_stranger_card)
            .setOnClickListener { v: View -> onStrangerCardClick(v) }
        view.findViewById<ImageView>(R.id.select_scenario_dialog_close)
            .setOnClickListener { v: View -> onCloseClick(v) }
        // requireArguments throws if the sheet was built without newInstance, because the
        // arguments would then be missing.
        updateCardImages(view, requireArguments().getInt("scenarioType"))
    }

    // 2131165333 marks the selected card, 2131165332 the unselected ones
    private fun updateCardImages(view: View, type: Int) {
        // Each card is compared with the code it reports, so type 2 marks the contact card and
        // type 1 marks the stranger card; any type outside 0..2 leaves every card unselected.
        view.findViewById<ImageView>(R.id.answer_all_card_image).setImageResource(if (type == 0) 2131165333 else 2131165332)
        view.findViewById<ImageView>(R.id.answer_contact_card_image).setImageResource(if (type == 2) 2131165333 else 2131165332)
        view.findViewById<ImageView>(R.id.answer_stranger_card_image).setImageResource(if (type == 1) 2131165333 else 2131165332)
    }

    private fun showPermissionRationaleDialog() {
        val dialog = CommonAlertDialog.newInstance(
            getString(R.string.call_detail_dialog_contact_permission_title),
            getString(R.string.call_detail_dialog_contact_permission_content),
            R.string.mine_notification_go.getStringWithContext(),
            R.string.app_cancel.getStringWithContext()
        )
        // The positive button opens the settings page through PermissionUtils; the negative button
        // only dismisses this alert.
        dialog.setListeners({ v: View -> openPermissionPage(dialog, v) }) { v: View ->
            dismissDialog(dialog, v) }
        activity?.let { dialog.show(it.supportFragmentManager, "CallPermissionDialog") }
    }

    private fun openPermissionPage(dialog: CommonAlertDialog, v: View) {
        try {
            val permissionUtils = PermissionUtils.of()
                .permissions(Manifest.permission.READ_CONTACTS)
            // The cast requires the alert to be attached to a FragmentActivity; when it is not,
            // the exception is caught and nothing opens.
            permissionUtils.jumpSettingPage(
                dialog.activity as FragmentActivity,
                SettingsCallback()
            )
        } catch (e: Exception) {
        }
    }

    private fun dismissDialog(dialog: CommonAlertDialog, v: View) {
        dialog.dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflates with the fragment's context rather than the inflater passed in; attaching the
        // view to the container is left to the sheet.
        return LayoutInflater.from(context)
            .inflate(R.layout.select_scenario_dialog_layout, container, false)
    }

    class SettingsCallback : PermissionCallBack {
        override fun onException(exception: Exception) {
        }

        override fun onResult(permissionResult: PermissionResult) {
            permissionResult.isAllGranted()
        }
    }


}
