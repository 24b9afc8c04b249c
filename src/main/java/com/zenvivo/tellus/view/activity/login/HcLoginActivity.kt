package com.zenvivo.tellus.view.activity.login

import account.AccountManager
import android.content.Context
import android.content.Intent
import android.widget.EditText
import app.config.ConfigUtils
import app.net.assistant.AssistantApi
import com.zenvivo.tellus.view.activity.replyCallback
import com.zenvivo.tellus.view.base.BaseActivity
import io.aigaia.call.R
import utils.ToastUtil

/**
 * The login entry: the phone number (with its area code) gets a code by SMS, then the code page
 * opens.
 */
class HcLoginActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_login

    override fun initView() {
        setActionBarTitle(R.string.login_title)
        val areaCode = findViewById<EditText>(R.id.et_login_area_code)
        val phone = findViewById<EditText>(R.id.et_login_phone)
        areaCode.setText(if (ConfigUtils.isProductionServer()) "+86" else "+1")
        ConfigUtils.loadCountryCodes()
        findViewById<android.view.View>(R.id.tv_login_next).setOnClickListener {
            val number = phone.text.toString().trim()
            if (number.isEmpty()) return@setOnClickListener
            val code = areaCode.text.toString().trim()
            val digits = code.removePrefix("+")
            // "US" (+1) stays accepted before the country codes have loaded.
            val isoCountry = ConfigUtils.countryCodes.firstOrNull { it?.code?.removePrefix("+") == digits }?.abbreviation
                ?: "US".takeIf { digits == "1" }
            if (isoCountry == null || !ConfigUtils.isSupportedCountry(isoCountry)) {
                ToastUtil.showToast(R.string.login_country_unsupported)
                return@setOnClickListener
            }
            AccountManager.setPhone(code, number, isoCountry)
            AssistantApi.sendCaptcha(replyCallback { HcLoginInputCodeActivity.start(this) })
        }
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, HcLoginActivity::class.java))
        }
    }
}
