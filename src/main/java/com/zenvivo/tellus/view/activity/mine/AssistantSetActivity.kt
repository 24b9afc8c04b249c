package com.zenvivo.tellus.view.activity.mine

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.config.ConfigUtils
import app.net.assistant.ApiCallback
import app.net.assistant.AssistantApi
import com.zenvivo.tellus.bean.mine.CallSceneData
import com.zenvivo.tellus.view.activity.addRow
import com.zenvivo.tellus.view.activity.call.PhoneVerifyStepOneActivity
import com.zenvivo.tellus.view.activity.call.SelectAssistantActivity
import com.zenvivo.tellus.view.activity.dataRows
import com.zenvivo.tellus.view.activity.replyCallback
import com.zenvivo.tellus.view.base.BaseActivity
import com.zenvivo.tellus.view.dialog.SelectScenarioDialog
import io.aigaia.call.R
import org.json.JSONObject
import scenario.ScenarioCallback

/**
 * The assistant's settings: the assistants now working, and the ways to change the assistant,
 * the calls it answers and the call forwarding.
 */
class AssistantSetActivity : BaseActivity(), ScenarioCallback {
    override fun getLayoutId(): Int = R.layout.activity_screens_list

    override fun initView() {
        setActionBarTitle(R.string.mine_assistant_setting)
        findViewById<TextView>(R.id.tv_list_next).apply {
            visibility = View.VISIBLE
            setText(R.string.assistant_set_change)
            setOnClickListener { SelectAssistantActivity.start(this@AssistantSetActivity) }
        }
    }

    override fun onResume() {
        super.onResume()
        val rows = findViewById<LinearLayout>(R.id.ll_list_rows)
        AssistantApi.getWorkingAssistants(replyCallback { reply ->
            rows.removeAllViews()
            reply.dataRows().forEach { rows.addRow(it.optString("name"), getString(R.string.assistant_set_working), null) }
            rows.addRow(getString(R.string.assistant_set_scenario), null) { selectScenario() }
            rows.addRow(getString(R.string.assistant_set_forwarding), null) {
                PhoneVerifyStepOneActivity.start(this, null, null, false)
            }
        })
    }

    /** Opens the scenario sheet at the scene the backend holds, and saves the one picked. */
    private fun selectScenario() {
        AssistantApi.getCallScene(object : ApiCallback<CallSceneData?>() {
            override fun onSuccess(json: JSONObject?, data: CallSceneData?) {
                SelectScenarioDialog.newInstance(data?.callScene ?: 0, this@AssistantSetActivity)
                    .show(supportFragmentManager, "SelectScenarioDialog")
            }
        })
    }

    /** The sheet's pick, also from a sheet re-created with this screen. */
    override fun onSelected(type: Int) {
        ConfigUtils.configType = type
        AssistantApi.setCallScene(type, replyCallback { })
    }
}
