package com.zenvivo.tellus.view.activity.mine

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.net.assistant.ApiCallback
import app.net.assistant.AssistantApi
import com.zenvivo.tellus.model.IntentBean
import com.zenvivo.tellus.view.activity.replyCallback
import com.zenvivo.tellus.view.base.BaseActivity
import com.zenvivo.tellus.view.dialog.TypesSelectDialog
import io.aigaia.call.R
import org.json.JSONObject
import contact.ContactInputDialog

/**
 * How the user is told of calls: push, SMS and e-mail switches, the e-mail address, and the call
 * intents that are notified.
 */
class NotificationSettingActivity : BaseActivity() {
    private var info: JSONObject? = null

    override fun getLayoutId(): Int = R.layout.activity_notification_setting

    override fun initView() {
        setActionBarTitle(R.string.mine_notification_setting)
        bindSwitch(R.id.sw_notice) { enable -> AssistantApi.setNoticeEnable(enable, replyCallback {}) }
        bindSwitch(R.id.sw_notice_sms) { enable -> AssistantApi.setSmsNoticeEnable(enable, replyCallback {}) }
        bindSwitch(R.id.sw_notice_email) { enable -> AssistantApi.setEmailNoticeEnable(enable, replyCallback {}) }
        findViewById<View>(R.id.tv_notice_email).setOnClickListener { editEmail() }
        findViewById<View>(R.id.tv_notice_types).setOnClickListener { selectTypes() }
    }

    private fun bindSwitch(id: Int, save: (Int) -> Unit) {
        findViewById<SwitchCompat>(id).setOnClickListener { save(if ((it as SwitchCompat).isChecked) 1 else 0) }
    }

    override fun loadData() {
        AssistantApi.getNoticeInfo(replyCallback { reply ->
            val data = reply?.optJSONObject("data") ?: return@replyCallback
            info = data
            findViewById<SwitchCompat>(R.id.sw_notice).isChecked = data.optInt("enable") == 1
            findViewById<SwitchCompat>(R.id.sw_notice_sms).isChecked = data.optInt("smsEnable") == 1
            findViewById<SwitchCompat>(R.id.sw_notice_email).isChecked = data.optInt("emailEnable") == 1
            findViewById<TextView>(R.id.tv_notice_email).text = data.optString("email").ifEmpty { getString(R.string.notice_email_empty) }
        })
    }

    private fun editEmail() {
        ContactInputDialog(this, R.style.InputDialogTheme, info?.optString("email") ?: "") { email ->
            AssistantApi.saveNoticeEmail(email, object : ApiCallback<String?>() {
                override fun onSuccess(json: JSONObject?, data: String?) {
                    loadData()
                }
            })
        }.show()
    }

    /** The sheet saves each change at once, so this notice type's saved intents are read afresh each time it opens. */
    private fun selectTypes() {
        AssistantApi.getNoticeInfo(replyCallback { reply ->
            val saved = reply?.optJSONObject("data")?.optJSONArray("noticeIntents")?.let { list ->
                (0 until list.length()).map { list.getJSONObject(it) }.firstOrNull { it.optInt("noticeType") == NOTICE_TYPE }
            }
            AssistantApi.queryAllIntent(object : ApiCallback<List<IntentBean?>?>() {
                override fun onSuccess(json: JSONObject?, data: List<IntentBean?>?) {
                    TypesSelectDialog(
                        data.orEmpty().filterNotNull().filter { it.noticeType == NOTICE_TYPE }.toMutableList(),
                        saved?.optString("intent") ?: "", NOTICE_TYPE, saved?.optInt("allFlag") ?: 0
                    ).show(supportFragmentManager, "TypesSelectDialog")
                }
            })
        })
    }

    companion object {
        private const val NOTICE_TYPE = 1
    }
}
