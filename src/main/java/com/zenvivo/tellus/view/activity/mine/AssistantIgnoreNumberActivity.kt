package com.zenvivo.tellus.view.activity.mine

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import app.net.assistant.AssistantApi
import com.zenvivo.tellus.view.activity.addRow
import com.zenvivo.tellus.view.activity.dataRows
import com.zenvivo.tellus.view.activity.replyCallback
import com.zenvivo.tellus.view.base.BaseActivity
import io.aigaia.call.R

/**
 * The numbers the assistant does not answer (the refuse list): add one, or delete one by a tap.
 */
class AssistantIgnoreNumberActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_screens_list

    override fun initView() {
        setActionBarTitle(R.string.mine_assistant_no_answer)
        findViewById<View>(R.id.ll_list_input).visibility = View.VISIBLE
        val input = findViewById<EditText>(R.id.et_list_input)
        findViewById<View>(R.id.tv_list_add).setOnClickListener {
            val number = input.text.toString().trim()
            if (number.isEmpty()) return@setOnClickListener
            AssistantApi.addRefuseNumber(number, "", replyCallback {
                input.setText("")
                loadData()
            })
        }
    }

    override fun loadData() {
        val rows = findViewById<LinearLayout>(R.id.ll_list_rows)
        AssistantApi.getRefuseList("", PAGE_SIZE, replyCallback { reply ->
            rows.removeAllViews()
            reply.dataRows().forEach { item ->
                val title = item.optString("name").ifEmpty { item.optString("num") }
                rows.addRow(title, getString(R.string.ignore_number_delete)) {
                    AssistantApi.deleteRefuse(item.optString("id"), replyCallback { loadData() })
                }
            }
        })
    }

    companion object {
        private const val PAGE_SIZE = 100
    }
}
