package com.zenvivo.tellus.view.activity.call

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.zenvivo.tellus.view.base.BaseActivity
import io.aigaia.call.R

/**
 * Call forwarding on a domestic line: how the forwarding links the number to the assistant,
 * then on to the check.
 */
class PhoneVerifyLinkActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_phone_verify_step

    override fun initView() {
        setActionBarTitle(R.string.verify_link_title)
        findViewById<TextView>(R.id.tv_verify_tips).setText(R.string.verify_link_tips)
        findViewById<View>(R.id.tv_verify_next).setOnClickListener {
            PhoneVerifyStepTwoActivity.start(this)
            finish()
        }
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, PhoneVerifyLinkActivity::class.java))
        }
    }
}
