package com.zenvivo.tellus.view.activity.call

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import app.common.DialogHelper
import app.net.assistant.AssistantApi
import com.zenvivo.tellus.view.activity.addRow
import com.zenvivo.tellus.view.activity.dataRows
import com.zenvivo.tellus.view.activity.replyCallback
import com.zenvivo.tellus.view.base.BaseActivity
import io.aigaia.call.R

/**
 * Call forwarding, step one: the user's carriers with their codes to turn forwarding to the
 * assistant on and off; next asks whether the code was dialled.
 */
class PhoneVerifyStepOneActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_screens_list

    override fun initView() {
        setActionBarTitle(R.string.verify_step_one_title)
        findViewById<View>(R.id.tv_list_next).apply {
            visibility = View.VISIBLE
            setOnClickListener { DialogHelper.showConfirmCallDialog(this@PhoneVerifyStepOneActivity) }
        }
    }

    override fun loadData() {
        val rows = findViewById<LinearLayout>(R.id.ll_list_rows)
        val picked = intent.getStringExtra(EXTRA_CARRIER)
        AssistantApi.getCallForwardCarriers(replyCallback { reply ->
            rows.removeAllViews()
            reply.dataRows().forEach { carrier ->
                val name = carrier.optString("name")
                val show = {
                    DialogHelper.showAssistantSetDialog(
                        this, name, getString(R.string.verify_step_one_tips),
                        carrier.optString("enableCode"), carrier.optString("disableCode"), 0
                    )
                }
                rows.addRow(name, getString(R.string.verify_step_one_codes), show)
                if (name == picked) show()
            }
        })
    }

    companion object {
        private const val EXTRA_CARRIER = "carrier"

        /**
         * carrier preselects that carrier's codes; callers pass no code, and retry (a start
         * after a failed verification) shows the same page.
         */
        @Suppress("UNUSED_PARAMETER")
        fun start(context: Context, carrier: String?, code: String?, retry: Boolean) {
            context.startActivity(Intent(context, PhoneVerifyStepOneActivity::class.java).putExtra(EXTRA_CARRIER, carrier))
        }
    }
}
