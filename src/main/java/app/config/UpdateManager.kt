/*
 * Keeps the latest update-check reply and decides from it whether to prompt the user.
 * fetchUpdateInfo stores the reply in updateInfo, shouldShowUpdate and isUpdateIdle read it, and
 * showUpdateDialog builds a dialog whose listener opens the download URL. Showing and downloading
 * both read updateInfo at the moment they run, so a fetch in between changes what the dialog and
 * the link use.
 */
package app.config

import android.view.View
import androidx.fragment.app.FragmentActivity
import app.common.AddressLauncher
import app.common.ResourceUtils
import app.common.ThrottleUtils
import app.net.assistant.ApiCallback
import app.net.assistant.AssistantApi
import com.zenvivo.tellus.bean.UpdateCheckData
import com.zenvivo.tellus.view.dialog.CommonAlertDialog
import io.aigaia.call.R
import org.json.JSONObject
import storage.SpHelper
import utils.AppUtils

object UpdateManager {
    @JvmStatic
    var updateInfo: UpdateCheckData? = null

    @JvmStatic
    fun shouldShowUpdate(): Boolean {
        val data = updateInfo ?: return false
        // Checks run in order: no data, state 0, or server 4 or 5 suppress the prompt. forceUpdate
        // then shows it even when latestVersion matches the stored "updateVersion". Otherwise a
        // stored match suppresses it, and a null latestFlag counts as no update.
        return if (isUpdateIdle() || ConfigUtils.isDebugServer()) {
            false
        } else if (data.forceUpdate == true) {
            true
        } else if (data.latestVersion != null && data.latestVersion == SpHelper.getString(
                "hc_sp_info",
                "updateVersion"
            )
        ) {
            false
        } else {
            data.latestFlag == false
        }
    }

    /**
     * 显示更新对话框
     */
    @JvmStatic
    fun showUpdateDialog(activity: FragmentActivity?) {
        // If any check fails (throttled click, null or destroyed activity, empty notes or empty
        // URL), the method returns without showing anything.
        if (ThrottleUtils.isClickAllowed() && activity != null && !AppUtils.isActivityDestroyed(activity)) {
            val descStr = updateInfo?.releaseNotes
            if (!descStr.isNullOrEmpty()) {
                val downloadUrl = updateInfo?.downloadUrl
                if (!downloadUrl.isNullOrEmpty()) {
                    val dialog = CommonAlertDialog.newInstance(
                        ResourceUtils.getString(R.string.app_upgrade_title),
                        updateInfo?.releaseNotes,
                        ResourceUtils.getString(R.string.app_confirm),
                        ResourceUtils.getString(R.string.app_cancel),
                        true
                    )
                    dialog.setListeners({ v: View? ->
                        onDownloadClick(
                            activity,
                            v
                        )
                    })
                    dialog.show(activity.supportFragmentManager, "ConfirmCallDialog")
                }
            }
        }
    }

    @JvmStatic
    fun fetchUpdateInfo(onFinished: (() -> Unit)? = null) {
        AssistantApi.getUpdateInfo(object : ApiCallback<UpdateCheckData?>() {
            override fun onFailure(code: Int, msg: String?) {
                super.onFailure(code, msg)
                // onFinished runs after the reply, so updateInfo holds what it brought.
                onFinished?.invoke()
            }

            override fun onSuccess(json: JSONObject?, data: UpdateCheckData?) {
                // A null body overwrites updateInfo with null, while a failure leaves the previous
                // value in place.
                updateInfo = data
                onFinished?.invoke()
            }
        })
    }

    @JvmStatic
    fun isUpdateIdle():Boolean{
        // A null updateInfo compares unequal to 0, so with no data this returns false.
        return updateInfo?.state ==0
    }
    /**
     * 下载新版本的APP
     */
    private fun onDownloadClick(activity: FragmentActivity, v: View?) {
        // Reads the URL when the user taps, not when the dialog was built.
        AddressLauncher.openUrl(activity, updateInfo?.downloadUrl)
    }
}
