package com.zenvivo.tellus.view.activity.call

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import app.config.ConfigUtils
import app.net.assistant.AssistantApi
import com.zenvivo.tellus.view.activity.NativeMainActivity
import com.zenvivo.tellus.view.activity.replyCallback
import com.zenvivo.tellus.view.base.BaseActivity
import io.aigaia.call.R

/**
 * Call forwarding, step two: asks the server whether calls now reach the assistant; on success
 * the assistant counts as set up and the main screen opens with the success dialog, else the
 * fail screen for the region.
 */
class PhoneVerifyStepTwoActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_phone_verify_step

    override fun initView() {
        setActionBarTitle(R.string.verify_step_two_title)
        findViewById<TextView>(R.id.tv_verify_tips).setText(R.string.verify_step_two_tips)
        findViewById<View>(R.id.tv_verify_next).setOnClickListener { checkState() }
    }

    private fun checkState() {
        AssistantApi.getCallForwardState(replyCallback { reply ->
            if (reply?.optJSONObject("data")?.optInt("state") == 1) {
                ConfigUtils.setAssistantSuccess(true)
                NativeMainActivity.start(this, setupSuccess = true)
            } else if (ConfigUtils.isDebugServer()) {
                PhoneVerifyFailUSActivity.start(this)
            } else {
                PhoneVerifyFailChinaActivity.start(this)
            }
            finish()
        })
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, PhoneVerifyStepTwoActivity::class.java))
        }
    }
}
