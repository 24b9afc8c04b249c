/*
 * Shows the app's confirmation and permission dialogs as fragments on a FragmentActivity. It wires
 * their buttons to dialing, permission requests, logout, community launching, phone-verify screens
 * and analytics events. Most entry points first return silently when
 * ThrottleUtils.isClickAllowed() is false, the activity is null or AppUtils reports it invalid;
 * the logout and open-app dialogs only check for null. Button handlers are private methods bound
 * through setListeners, and each takes the clicked View, which none of them reads.
 */
package app.common

import account.AccountManager
import analytics.Analytics
import analytics.AnalyticsHolder
import android.Manifest
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.config.ConfigUtils
import app.permission.PermissionHelper
import com.zenvivo.tellus.view.activity.call.PhoneVerifyLinkActivity
import com.zenvivo.tellus.view.activity.call.PhoneVerifyStepTwoActivity
import com.zenvivo.tellus.view.dialog.AssistantSetDialog
import com.zenvivo.tellus.view.dialog.CommonAlertDialog
import com.zenvivo.tellus.view.dialog.ConfirmDialDialog
import io.aigaia.call.R
import utils.AppUtils

object DialogHelper {

    /**
     * A missing confirm or cancel text drops the dialog silently. Title and subtitle may be null
     * and are passed on unchecked.
     */
    @JvmStatic
    fun showAssistantSetDialog(
        context: FragmentActivity?,
        title: String?,
        subTitle: String?,
        confirmButtonText: String?,
        cancelButtonText: String?,
        assistantType: Int
    ) {
        if (!ThrottleUtils.isClickAllowed() || context == null || AppUtils.isActivityInvalid(context)) return
        if (confirmButtonText.isNullOrEmpty() || cancelButtonText.isNullOrEmpty()) return
        val dialog = AssistantSetDialog.newInstance(title, subTitle, confirmButtonText, cancelButtonText, assistantType)
        dialog.show(context.supportFragmentManager, "AssistantSetDialog")
    }

    @JvmStatic
    fun requestCallPermission(
        context: FragmentActivity?,
        title: String?,
        description: String?,
        source: String?,
        onConfirm: (() -> Unit)?
    ) {
        if (!ThrottleUtils.isClickAllowed() || context == null || AppUtils.isActivityInvalid(context)) return

        val requiredPermissions = arrayOf(Manifest.permission.CALL_PHONE)
        // When CALL_PHONE is already granted, no dialog appears: the call is dialed at once with
        // true as its last argument and onConfirm runs.
        if (PermissionHelper.hasPermissions(context, requiredPermissions)) {
            LanguageUtil.dial(context, source, true)
            onConfirm?.invoke()
            return
        }

        // Title and description come from the caller, while the button labels are fixed to the
        // next-page and cancel strings.
        val dialog = CommonAlertDialog.newInstance(
            title,
            description,
            ResourceUtils.getStringWithContext(R.string.app_next_page),
            ResourceUtils.getStringWithContext(R.string.app_cancel)
        )
        // Both buttons end by invoking onConfirm, so callers get it whether the user goes on or
        // cancels. Only the positive button requests the permission.
        dialog.setListeners(
            positiveListener = { onCallPermissionConfirmed(context, requiredPermissions, onConfirm, source, it) },
            negativeListener = { onCallPermissionCancelled(onConfirm, it) }
        )
        dialog.show(context.supportFragmentManager, "CallPermissionDialog")
    }

    /**
     * Called from the dialog's positive button with the same activity that was captured when the
     * dialog was built.
     */
    private fun onCallPermissionConfirmed(
        activity: FragmentActivity,
        requiredPermissions: Array<String>,
        onConfirm: (() -> Unit)?,
        source: String?,
        view: View?
    ) {
        PermissionHelper.requestPermissions(
            activity,
            requiredPermissions
        ) { granted ->
            LanguageUtil.dial(activity, source, granted ?: false)
        }
        // Runs as soon as requestPermissions has been called, not inside its grant callback.
        onConfirm?.invoke()
        Analytics.track(AnalyticsHolder.callPermissionConfirm())
    }

    private fun onCallPermissionCancelled(
        onConfirm: (() -> Unit)?,
        view: View?
    ) {
        onConfirm?.invoke()
        Analytics.track(AnalyticsHolder.callPermissionCancel())
    }

    @JvmStatic
    fun showConfirmDialDialog(context: FragmentActivity?, title: String?, confirmButtonText: String?) {
        if (!ThrottleUtils.isClickAllowed() || context == null || AppUtils.isActivityInvalid(context)) return
        // The confirm-dial dialog needs a non-empty confirm text; the title may be null.
        if (confirmButtonText.isNullOrEmpty()) return
        val dialog = ConfirmDialDialog.newInstance(title, confirmButtonText)
        dialog.show(context.supportFragmentManager, "ConfirmDialDialog")
    }

    @JvmStatic
    fun showConfirmLogoutDialog(activity: FragmentActivity?) {
        activity ?: return
        val dialog = CommonAlertDialog.newInstance(
            message = ResourceUtils.getStringWithContext(R.string.mine_logout_dialog_tips)
        )
        // Confirming tracks the event and then logs out through AccountManager.logout(true);
        // cancelling only tracks.
        dialog.setListeners(positiveListener = ::onLogoutConfirmed, negativeListener = ::onLogoutCancelled)
        dialog.show(activity.supportFragmentManager, "ConfirmLogoutDialog")
    }

    private fun onLogoutConfirmed(view: View?) {
        Analytics.track(AnalyticsHolder.logoutConfirm())
        AccountManager.logout(true)
    }

    private fun onLogoutCancelled(view: View?) {
        Analytics.track(AnalyticsHolder.logoutCancel())
    }

    @JvmStatic
    fun showOpenAppDialog(activity: FragmentActivity?) {
        activity ?: return
        val dialog = CommonAlertDialog.newInstance(
            message = ResourceUtils.getStringWithContext(R.string.assistant_verify_open_app),
            positiveText = ResourceUtils.getStringWithContext(R.string.app_open),
            negativeText = ResourceUtils.getStringWithContext(R.string.app_cancel)
        )
        // No negative listener is set here, so cancel triggers no handler from this object.
        dialog.setListeners(positiveListener = { onOpenAppConfirmed(activity, it) })
        dialog.show(activity.supportFragmentManager, "CommonAlertDialog")
    }

    private fun onOpenAppConfirmed(activity: FragmentActivity, view: View?) {
        CommunityInfoHelper.openCommunityGroup(activity)
    }

    fun showConfirmCallDialog(activity: FragmentActivity?) {
        if (!ThrottleUtils.isClickAllowed() || activity == null || AppUtils.isActivityInvalid(activity)) return
        val dialog = CommonAlertDialog.newInstance(
            message = ResourceUtils.getStringWithContext(R.string.assistant_verify_confirm_dial_code),
            positiveText = ResourceUtils.getStringWithContext(R.string.app_yes),
            negativeText = ResourceUtils.getStringWithContext(R.string.app_no)
        )
        dialog.setListeners(
            positiveListener = { openPhoneVerify(activity, it) },
            negativeListener = ::onConfirmCallCancelled
        )
        dialog.show(activity.supportFragmentManager, "ConfirmCallDialog")
    }

    private fun openPhoneVerify(activity: FragmentActivity, view: View?) {
        Analytics.track(AnalyticsHolder.confirmCallYes())
        // Debug servers skip the link step and go straight to PhoneVerifyStepTwoActivity; other
        // servers start at PhoneVerifyLinkActivity.
        if (ConfigUtils.isDebugServer()) {
            PhoneVerifyStepTwoActivity.start(activity)
        } else {
            PhoneVerifyLinkActivity.start(activity)
        }
    }

    private fun onConfirmCallCancelled(view: View?) {
        Analytics.track(AnalyticsHolder.confirmCallNo())
    }

    fun requestRecordPermission(
        context: FragmentActivity?,
        onResult: ((Boolean) -> Unit)?
    ) {
        if (!ThrottleUtils.isClickAllowed() || context == null || AppUtils.isActivityInvalid(context)) return

        val requiredPermissions = arrayOf(Manifest.permission.RECORD_AUDIO)
        // An existing RECORD_AUDIO grant reports true right away, without a dialog.
        if (PermissionHelper.hasPermissions(context, requiredPermissions)) {
            onResult?.invoke(true)
            return
        }

        // Unlike the call variant, all four texts here are fixed record-permission strings.
        val dialog = CommonAlertDialog.newInstance(
            ResourceUtils.getStringWithContext(R.string.permission_record_title),
            ResourceUtils.getStringWithContext(R.string.permission_record_msg),
            ResourceUtils.getStringWithContext(R.string.app_next_page),
            ResourceUtils.getStringWithContext(R.string.app_cancel)
        )
        dialog.setListeners(
            positiveListener = { onRecordPermissionConfirmed(context, requiredPermissions, onResult, it) },
            negativeListener = { onRecordPermissionCancelled(onResult, it) }
        )
        dialog.show(context.supportFragmentManager, "CallPermissionDialog")
    }

    private fun onRecordPermissionConfirmed(
        activity: FragmentActivity,
        requiredPermissions: Array<String>,
        onResult: ((Boolean) -> Unit)?,
        view: View?
    ) {
        // onResult gets true only for a grant of exactly true. False or null reports false, as
        // does the cancel button.
        PermissionHelper.requestPermissions(
            activity,
            requiredPermissions
        ) { granted -> if (granted == true) onResult?.invoke(true) else onResult?.invoke(false) }
    }

    private fun onRecordPermissionCancelled(
        onResult: ((Boolean) -> Unit)?,
        view: View?
    ) {
        onResult?.invoke(false)
    }
}
