package com.zenvivo.tellus.view.activity.call

import android.content.Context
import android.content.Intent
import android.widget.LinearLayout
import app.net.assistant.AssistantApi
import com.zenvivo.tellus.view.activity.addRow
import com.zenvivo.tellus.view.activity.dataRows
import com.zenvivo.tellus.view.activity.replyCallback
import com.zenvivo.tellus.view.base.BaseActivity
import io.aigaia.call.R
import utils.ToastUtil

/**
 * The virtual assistants that are not working yet; a tap sets one to work.
 */
class SelectAssistantActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_screens_list

    override fun initView() {
        setActionBarTitle(R.string.select_assistant_title)
    }

    override fun loadData() {
        val rows = findViewById<LinearLayout>(R.id.ll_list_rows)
        AssistantApi.getVirtualAssistantPage(1, PAGE_SIZE, true, replyCallback { reply ->
            rows.removeAllViews()
            reply.dataRows().forEach { assistant ->
                rows.addRow(assistant.optString("name"), getString(R.string.select_assistant_enable)) {
                    AssistantApi.enableWork(assistant.optString("id"), replyCallback {
                        ToastUtil.show(getString(R.string.mine_save_success))
                        finish()
                    })
                }
            }
        })
    }

    companion object {
        private const val PAGE_SIZE = 50

        fun start(context: Context) {
            context.startActivity(Intent(context, SelectAssistantActivity::class.java))
        }
    }
}
