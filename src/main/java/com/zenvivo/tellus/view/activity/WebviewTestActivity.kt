/*
 * Test screen that opens an entered URL through AddressLauncher, with the display style chosen by
 * two switches. Two buttons show the addresses from ApiHost, and tapping one copies its text into
 * the input. Go ignores blank input and launches with an empty title.
 */
package com.zenvivo.tellus.view.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.SwitchCompat
import app.net.assistant.ApiHost
import com.zenvivo.tellus.view.activity.WebActivity.Companion.DisplayStyle
import com.zenvivo.tellus.view.base.BaseActivity
import app.common.AddressLauncher
import io.aigaia.call.R

class WebviewTestActivity : BaseActivity() {
    private var inputEditText: AppCompatEditText? = null
    private var showAppBarSwitch: SwitchCompat? = null
    private var showStatusBarSwitch: SwitchCompat? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_webview_test
    }

    override fun initView() {
        setActionBarTitle(R.string.config_title)
        inputEditText = findViewById(R.id.input)
        showAppBarSwitch = findViewById(R.id.isShowAppBar)
        showStatusBarSwitch = findViewById(R.id.isShowStatusBar)

        val address1 = findViewById<AppCompatButton>(R.id.address1)
        address1?.let {
            address1.text = ApiHost.getAddress1()
            address1.setOnClickListener { inputEditText?.setText(Editable.Factory.getInstance().newEditable(address1.text)) }
        }
        val address2 = findViewById<AppCompatButton>(R.id.address2)
        address2?.let {
            address2.text = ApiHost.getAddress2()
            address2.setOnClickListener { inputEditText?.setText(Editable.Factory.getInstance().newEditable(address2.text)) }
        }

        findViewById<View>(R.id.go)?.setOnClickListener {
            val text = inputEditText?.text ?: return@setOnClickListener
            if (text.isBlank()) return@setOnClickListener

            val displayStyle = when {
                // The app bar switch wins: on, or absent, gives NORMAL; if it is off, the status
                // bar switch gives LIGHT_STATUS_BAR when on and FULL_SCREEN when off. For example,
                // both switches off gives style 2.
                showAppBarSwitch?.isChecked != false -> DisplayStyle.NORMAL
                showStatusBarSwitch?.isChecked == true -> DisplayStyle.LIGHT_STATUS_BAR
                else -> DisplayStyle.FULL_SCREEN
            }
            AddressLauncher.launch(
                this@WebviewTestActivity,
                text.toString(),
                "",
                displayStyle
            )
        }
    }

    /**
     * Nothing to load; all setup is done in initView.
     */
    override fun initData() {
    }

    companion object {
        /**
         * A null context is ignored; unlike WebActivity.start, no new-task flag is added, so the
         * context must be able to start activities directly.
         */
        fun start(context: Context?) {
            context ?: return
            context.startActivity(Intent(context, WebviewTestActivity::class.java))
        }
    }
}
